package network;

import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import plist.parser.ConfAppPlistParser;
import request.ApiHeaders;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the backend address and headers from the settings plist; configure must run before
 * ConferenceApi.retrofit is first read.
 */
public class ApiSetup {
    private static String baseUrl;
    private static Map<String, String> headers;

    public static void configure(Resources resources) {
        baseUrl = ConfAppPlistParser.getJsonUrl(resources);
        headers = ApiHeaders.getHeaders(resources);
    }

    public static Retrofit createRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            request.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(request.build());
                    }
                })
                .build();
        // Whole numbers stay integers, so ids and version codes keep their JSON text.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()))
                .build();
    }
}
