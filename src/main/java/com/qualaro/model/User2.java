/*
 * Keeps the signed-in customer in a static field backed by one preference key: the field is the
 * in-memory copy, and the preference is the copy that outlives the process. Login writes both,
 * logout clears both, and the getter restores the field from the preference.
 */
package com.qualaro.model;

import com.qualaro.robin.kotlin.data.manager.PreferenceManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer. It is kept in preferences as the login response's user JSON, so it
 * survives a restart; getCurrentUser is null while nobody is signed in.
 */
public class User2 {

    private static final String PREFERENCE_KEY = "CURRENT USER";
    /**
     * Public, so it can be set directly without changing the stored copy; the getter reloads from
     * preferences only while this field is null.
     */
    public static User2 currentUser;

    public String id = "";
    public String email = "";
    public String name = "";
    public String firstName = "";
    public String lastName = "";
    public String phoneNumber = "";
    public String accessToken = "";
    public float currentRewardPoints;
    public List<Address> addressList = new ArrayList<>();
    public Address defaultAddress;

    public static User2 getCurrentUser() {
        if (currentUser == null) {
            String stored = PreferenceManager.INSTANCE.getOrDefault(PREFERENCE_KEY, "").toString();
            // An empty stored value leaves the user null. Stored text that is not valid JSON is
            // caught, and the user also stays null.
            if (!stored.isEmpty()) {
                try {
                    currentUser = fromJson(new JSONObject(stored));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return currentUser;
    }

    /** Signs in the customer of a login response: {"data": {"id", "email", "name", ...}}. */
    public static void initCurrentUserForLogin(JSONObject response) {
        JSONObject user = response.optJSONObject("data");
        // A response without a data object changes nothing, and any signed-in user stays signed
        // in.
        if (user == null) return;
        currentUser = fromJson(user);
        // Stores the raw data JSON rather than this object, so keys that fromJson does not read
        // are kept as well.
        PreferenceManager.INSTANCE.put(PREFERENCE_KEY, user.toString());
    }

    public static void logoutUser() {
        currentUser = null;
        PreferenceManager.INSTANCE.remove2(PREFERENCE_KEY);
    }

    private static User2 fromJson(JSONObject json) {
        User2 user = new User2();
        // optString gives the empty string for a missing key, and reward points default to 0.
        user.id = json.optString("id");
        user.email = json.optString("email");
        user.name = json.optString("name");
        user.firstName = json.optString("firstName");
        user.lastName = json.optString("lastName");
        user.phoneNumber = json.optString("phoneNumber");
        user.accessToken = json.optString("accessToken");
        user.currentRewardPoints = (float) json.optDouble("rewardPoints", 0);
        // Addresses are never read from the JSON, so a restored or newly signed-in user has an
        // empty address list and a null default address.
        return user;
    }
}
