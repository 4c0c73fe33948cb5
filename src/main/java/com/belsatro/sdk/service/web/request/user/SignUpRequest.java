package com.belsatro.sdk.service.web.request.user;

import com.belsatro.sdk.db.realm.model.user.BelsatroMyProfile;
import com.belsatro.sdk.service.web.BelsatroWebRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs up with a name and an e-mail address; the answer holds the user's token and profile.
 */
public class SignUpRequest extends BelsatroWebRequest {

    /** The answer of a sign-up. */
    public static final class Answer {
        public String token;
        public BelsatroMyProfile profile;
    }

    public Answer answer;

    public SignUpRequest(String name, String email) {
        super("POST", "profile/signup");
        Map<String, String> form = new HashMap<>();
        form.put("name", name);
        form.put("email", email);
        this.body = form;
    }

    @Override
    protected boolean onResponse(String response) {
        answer = GSON.fromJson(response, Answer.class);
        return answer != null && answer.token != null && answer.profile != null;
    }
}
