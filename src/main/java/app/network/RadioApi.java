/*
 * Declares three Retrofit POST endpoints. Each sends an Authorization header value with a request
 * object as the body and returns a Call that the caller executes. fetchRadioTimes returns the raw
 * ResponseBody, which the caller must parse and close.
 */
package app.network;

import com.cylerex.dailytunes.Network.RequestPOJO.ContentRadiosPOJO;
import com.cylerex.dailytunes.Network.RequestPOJO.CountryRadiosPOJO;
import com.cylerex.dailytunes.Network.RequestPOJO.RadioTimesPOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.ContentRadiosToUpdatePOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.RadiosToUpdatePOJO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RadioApi {
    @POST("api/v2/radio")
    Call<RadiosToUpdatePOJO> fetchRadios(@Header("Authorization") String header, @Body final CountryRadiosPOJO request);

    @POST("api/v2/content_radio")
    Call<ContentRadiosToUpdatePOJO> fetchContentRadios(@Header("Authorization") String header, @Body final ContentRadiosPOJO request);

    @POST("api/v2/radio_time")
    Call<ResponseBody> fetchRadioTimes(@Header("Authorization") String header, @Body final RadioTimesPOJO request);
}
