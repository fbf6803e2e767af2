// Stand-in for the outside helper com.chanel.lib.FeedbackHelper: the same mail intent as FeedbackMailer, under the name its other caller uses.
package com.chanel.lib;

import android.content.Context;

public class FeedbackHelper {

    public static void sendFeedback(Context context, String email, String subject, String body) {
        FeedbackMailer.sendMail(context, email, subject, body);
    }
}
