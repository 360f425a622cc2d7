/*
 * Builds the LiveApi client once, lazily, and shares it. An interceptor adds the id and token
 * headers, reading them again on every request, so a sign-in or sign-out applies to the next call.
 */
package app.live;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's one LiveApi client: Retrofit with Gson and RxJava 2 on ApiEndpoints.apiBaseUrl.
 * Every call carries the signed-in member's id and token as headers, so calls without a body are
 * known to the server too.
 */
public final class ApiManager {
    private static volatile ApiManager instance;

    private final LiveApi apiService;

    private ApiManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new IdentityInterceptor())
                .build();
        String baseUrl = ApiEndpoints.apiBaseUrl.endsWith("/") ? ApiEndpoints.apiBaseUrl : ApiEndpoints.apiBaseUrl + "/";
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(LiveApi.class);
    }

    public static ApiManager getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field and the second null check inside the lock
            // keep two threads from building two clients.
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public LiveApi getApiService() {
        return apiService;
    }

    private static final class IdentityInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String[] uidAndToken = SharedPrefsUtil.getInstance().getUidAndToken();
            Request.Builder request = chain.request().newBuilder();
            // Nothing is added while the stored token is empty. A request that already carries a
            // token header keeps its own values.
            if (!uidAndToken[1].isEmpty() && chain.request().header("token") == null) {
                request.header("id", uidAndToken[0]).header("token", uidAndToken[1]);
            }
            return chain.proceed(request.build());
        }
    }
}
