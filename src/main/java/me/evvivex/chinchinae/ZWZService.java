/*
 * Declares the Retrofit endpoints, relative to MainActivity.baseUrl. Each method returns a Call
 * that the caller enqueues. The GET methods put their arguments in the query string, while login,
 * saveCustomization and removeCustomization send form-encoded POST fields. Only getModCats is
 * converted by Gson into ModCats; the others return the raw body for the caller to read as text or
 * XML.
 */
package me.evvivex.chinchinae;

import me.evvivex.chinchinae.models.ModCats;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The shop's server. Mod categories come as JSON, everything else as text or XML.
 */
public interface ZWZService {

    @GET("getProducts")
    Call<ResponseBody> getProducts();

    @GET("getFavorites")
    Call<ResponseBody> getFavorites(@Query("user_id") Integer userId);

    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> login(@Field("email") String email, @Field("password") String password);

    @GET("getModCats")
    Call<ModCats> getModCats();

    @GET("getModItems")
    Call<ResponseBody> getModItems(@Query("product_id") Integer productId, @Query("cid") int cid);

    /**
     * cid is a String here but an int in getModItems; either way it is sent as query text.
     */
    @GET("getModItemsWithFavorites")
    Call<ResponseBody> getModItemsWithFavorites(@Query("product_id") Integer productId, @Query("user_id") Integer userId, @Query("cid") String cid);

    @GET("getAdditionalInst")
    Call<ResponseBody> getAdditionalInst(@Query("product_id") String productId, @Query("user_id") String userId);

    @GET("checkIfFavorite")
    Call<ResponseBody> checkIfFavorite(@Query("user_id") String userId, @Query("product_id") String productId);

    @FormUrlEncoded
    @POST("saveCustomization")
    Call<ResponseBody> saveCustomization(@Field("product_id") String productId, @Field("user_id") String userId, @Field("customization") String customization);

    @FormUrlEncoded
    @POST("removeCustomization")
    Call<ResponseBody> removeCustomization(@Field("product_id") String productId, @Field("user_id") String userId);
}
