package sdk.core.base.common.network.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpClient {
    /**
     * Whether connections may answer from the HTTP cache.
     */
    public final boolean useCaches;
    /**
     * Copy-on-write lets interceptors be added while calls iterate. Each call's loop sees a
     * snapshot.
     */
    public final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    public HttpClient(boolean useCaches) {
        this.useCaches = useCaches;
    }
}
