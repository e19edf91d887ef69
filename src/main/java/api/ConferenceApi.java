package api;

import network.ApiSetup;
import payload.ApiPayload;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * The conference backend; each path is named as its method, under the address from the settings.
 */
public interface ConferenceApi {
    /**
     * Interface fields are implicitly static and final, so this one Retrofit instance is created
     * when the interface is first initialized.
     */
    Retrofit retrofit = ApiSetup.createRetrofit();

    @GET("getVersion")
    Call<ApiPayload> getVersion();

    @GET("getAllConferences")
    Call<ApiPayload> getAllConferences();

    @GET("getMultiConferences")
    Call<ApiPayload> getMultiConferences();
}
