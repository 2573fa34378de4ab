/*
 * Static lookups over the backend's "loans" JSON section for the loan tests: letters and applies
 * by id, a merchant's newest letter, the count of open letters, and setting a merchant's
 * registration state. Each call reads the section again, so a lookup sees changes made since the
 * last one.
 */
package com.mc.mcpartner.loans;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.TestSupport;

/** Reads the loan stand-in's data, which earlier tests in the same JVM may have changed. */
final class LoanData {

    private LoanData() {
    }

    static JSONObject section() {
        return TestSupport.backend().section("loans");
    }

    /**
     * Returns the first entry in the named array whose id matches, or null when none does.
     */
    static JSONObject byId(String list, String id) {
        for (Object o : section().getJSONArray(list)) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Returns the last matching letter in array order, or null if the merchant has none.
     */
    static JSONObject newestLetterOf(String merId) {
        JSONObject found = null;
        for (Object o : section().getJSONArray("letters")) {
            if (merId.equals(((JSONObject) o).getString("miUId"))) {
                found = (JSONObject) o;
            }
        }
        return found;
    }

    /**
     * Counts letters with fstate "0", the ones the offer lists show as open.
     */
    static int openLetters() {
        int n = 0;
        for (Object o : section().getJSONArray("letters")) {
            if ("0".equals(((JSONObject) o).getString("fstate"))) {
                n++;
            }
        }
        return n;
    }

    static JSONArray letters() {
        return section().getJSONArray("letters");
    }

    /**
     * Writes the state into regStates for M10001, the merchant these tests act as; BorrowTest sets
     * it back to "1" after changing it.
     */
    static void setRegState(String state) {
        section().getJSONObject("regStates").put("M10001", state);
    }
}
