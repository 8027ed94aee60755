/*
 * Holds a phone and waybill pair and turns a given pair into a two-field JSON string with Gson,
 * which escapes the values.
 */
package net.garrirel.worksheetrecognizer;

import com.google.gson.JsonObject;

/**
 * A recognised waybill as ResUploader posts it: the recipient's phone and the waybill number.
 */
class WaybillInfo {
    String phone;
    String barcode;

    WaybillInfo(String phone, String barcode) {
        this.phone = phone;
        this.barcode = barcode;
    }

    /**
     * The JSON body for the given phone and waybill number: {"phone": ..., "barcode": ...}.
     */
    String res2JSON(String phone, String barcode) {
        // Builds the JSON from the arguments only; the fields phone and barcode play no part in
        // it.
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("barcode", barcode);
        return json.toString();
    }
}
