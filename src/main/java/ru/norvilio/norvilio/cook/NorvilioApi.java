/*
 * Declares the server endpoints for Retrofit. Controller.getApi turns this interface into a
 * working client, and each method only builds a Call, which sends nothing until the caller
 * executes or enqueues it.
 */
package ru.norvilio.norvilio.cook;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The cafe server's calls. Every call posts a JSON body and answers JSON.
 */
public interface NorvilioApi {
    @POST("api/checkupdate")
    Call<Answer> checkUpdate(@Body CodeSend code);

    @POST("api/settings")
    Call<Cafe> getSett(@Body CodeSend code);

    @POST("api/plan")
    Call<DataRecive> getPlan(@Body CodeSend code);

    /**
     * The order post is the only call here that answers with a list, of Prodsklad items.
     */
    @POST("api/zakaz")
    Call<ArrayList<Prodsklad>> sendZakaz(@Body ZakazSend zakaz);

    @POST("api/make")
    Call<Answer> sendMake(@Body SendMake make);

    @POST("api/inventar")
    Call<Answer> sendInventars(@Body SendInventar inventar);

    @POST("api/writeoff")
    Call<Answer> sendWriteOffs(@Body SendWrireOff writeOff);

    @POST("api/seller")
    Call<Answer> sendSeller(@Body SendSellerDoc sellerDoc);

    @POST("api/moover")
    Call<Answer> sendMoover(@Body SendMooverDoc mooverDoc);

    @POST("api/sklad")
    Call<Answer> sendSklad(@Body SendSkladDoc skladDoc);
}
