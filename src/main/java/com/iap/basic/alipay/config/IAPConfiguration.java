package com.iap.basic.alipay.config;

import java.io.Serializable;

/**
 * All fields start null. DeviceUtils.localize treats a null or empty language like an empty one.
 */
public class IAPConfiguration implements Serializable {
    /**
     * "SANDBOX" inquires through the sandbox request; anything else fetches the production file.
     */
    public String envType;
    public String acquirerId;
    public String merchantId;
    /**
     * The sheet's language, such as "en" or "zh_CN"; empty keeps the device's.
     */
    public String language;
}
