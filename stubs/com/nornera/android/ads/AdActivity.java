// Stand-in for the location/ads SDK's ad activity (outside code, served by no registry): started with a request, it
// shows the fragment the request's payload makes from the request's extras.
package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.nornera.android.ads.private_.AdActivityRequest;

public class AdActivity extends Activity {
    private static AdActivityRequest pending;

    public static void startActivity(Context context, AdActivityRequest request) {
        pending = request;
        Intent intent = new Intent(context, request.getActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.content + 1);
        setContentView(content);
        if (pending != null && savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(content.getId(), pending.getPayload().createFragment(this, getIntent().getExtras())).commit();
            pending = null;
        }
    }
}
