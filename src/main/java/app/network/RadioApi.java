package app.network;

import com.cylerex.dailytunes.Network.RequestPOJO.ContentRadiosPOJO;
import com.cylerex.dailytunes.Network.RequestPOJO.CountryRadiosPOJO;
import com.cylerex.dailytunes.Network.RequestPOJO.RadioTimesPOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.ContentRadiosToUpdatePOJO;
import com.cylerex.dailytunes.Network.ResponsePOJO.RadiosToUpdatePOJO;

import g.l0;

import i.i0.a_2;
import i.i0.h_2;
import i.i0.l;

public interface RadioApi {
    /**
     * Every call is a POST that sends the Authorization header value as given and the request
     * object as the body.
     */
    @l("api/v2/radio")
    i.d_2<RadiosToUpdatePOJO> fetchRadios(@h_2("Authorization") String header, @a_2 final CountryRadiosPOJO request);

    @l("api/v2/content_radio")
    i.d_2<ContentRadiosToUpdatePOJO> fetchContentRadios(@h_2("Authorization") String header, @a_2 final ContentRadiosPOJO request);

    /**
     * The radio time reply is returned as a raw response body with no typed model.
     */
    @l("api/v2/radio_time")
    i.d_2<l0> fetchRadioTimes(@h_2("Authorization") String header, @a_2 final RadioTimesPOJO request);
}
