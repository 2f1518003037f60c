/*
 * Retrofit declarations for the user's saved addresses: one call lists them, and the others
 * create, replace or remove a single address keyed by its numeric id, which a caller takes from a
 * loaded or saved Address.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.address.UserAddress;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AddressApi {

    @GET("/user/addresses")
    Call<UserAddress> loadAddress();

    @Headers({"Content-Type:application/json"})
    @POST("/user/addresses")
    Call<Address> saveAddress(@Body Address address);

    @Headers({"Content-Type:application/json"})
    @PUT("/user/addresses/{address_id}")
    Call<Address> updateAddress(@Path("address_id") long address_id, @Body Address address);

    /**
     * Void response: success is read from the HTTP status alone.
     */
    @DELETE("/user/addresses/{address_id}")
    Call<Void> deleteAddress(@Path("address_id") long address_id);

}
