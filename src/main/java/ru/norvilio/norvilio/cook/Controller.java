package ru.norvilio.norvilio.cook;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server link. The address is MainActivity.SERVERADDRESS unless the system property
 * "norvilio.server" points elsewhere (a server on this machine for a run or a test).
 */
public class Controller {

    static String getServer() {
        return System.getProperty("norvilio.server", MainActivity.SERVERADDRESS);
    }

    public static NorvilioApi getApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServer())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(NorvilioApi.class);
    }
}
