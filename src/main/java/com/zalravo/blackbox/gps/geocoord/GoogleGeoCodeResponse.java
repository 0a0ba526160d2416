package com.zalravo.blackbox.gps.geocoord;

/**
 * Gson model of a Google Geocoding API reply: its status ("OK", "ZERO_RESULTS", ...) and, for each
 * result, the formatted address.
 */
public class GoogleGeoCodeResponse {

    private String status;
    private Result[] results = new Result[0];

    public String getStatus() {
        return status;
    }

    public Result[] getResults() {
        return results;
    }

    public static class Result {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
