/*
 * Holds one process-wide IAPConfiguration; initConfiguration replaces it wholesale, and until then
 * getConfiguration returns a blank one whose fields are all null.
 */
package com.iap.basic.alipay.config;

public class ConfigurationManager {

    private static final ConfigurationManager instance = new ConfigurationManager();
    private IAPConfiguration configuration = new IAPConfiguration();

    public static ConfigurationManager getInstance() {
        return instance;
    }

    public void initConfiguration(IAPConfiguration configuration) {
        this.configuration = configuration;
    }

    public IAPConfiguration getConfiguration() {
        return configuration;
    }
}
