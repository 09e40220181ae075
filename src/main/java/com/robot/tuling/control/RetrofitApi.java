/*
 * Retrofit declarations for one GET "api" request that takes key and info query parameters and
 * parses the reply into MessageEntity, offered as a Call or as an RxJava Observable.
 */
package com.robot.tuling.control;

import com.robot.tuling.entity.MessageEntity;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetrofitApi {

    @GET("api")
    Call<MessageEntity> getTuringInfo(@Query("key") String key, @Query("info") String info);

    @GET("api")
    Observable<MessageEntity> getTuringInfoByRxJava(@Query("key") String key, @Query("info") String info);



}
