package com.mivilix.retrofit;

import com.mivilix.overflowindicator.OverflowPagerIndicator;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one APIInterface of the app. It is built on first use, against the base address that the
 * native getserver() gives. Scalars come before Gson, so String answers and String parts pass
 * as plain text.
 */
public class ApiClient {

    private static APIInterface apiService;

    /**
     * synchronized so that two first callers cannot each build a client; every later call gets the
     * same instance.
     */
    public static synchronized APIInterface getApiService() {
        if (apiService == null) {
            // Retrofit throws if the base address does not end in a slash.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(OverflowPagerIndicator.getserver())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(APIInterface.class);
        }
        return apiService;
    }

    /**
     * Another name for getApiService that returns the same instance.
     */
    public static APIInterface getService() {
        return getApiService();
    }

    /**
     * Another name for getApiService that returns the same instance.
     */
    public static APIInterface getApi() {
        return getApiService();
    }
}
