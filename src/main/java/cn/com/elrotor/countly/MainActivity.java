/*
 * Drives the VocCountly singleton from an activity. onCreate shows the forum topic list layout,
 * initialises the singleton with a server URL and the string "500", and turns debug on. onStart
 * and onStop pass the lifecycle on to it. Each tap on the post button records an event built from
 * two static counters.
 */
package cn.com.elrotor.countly;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.bbs4android.R;

public class MainActivity extends Activity {
    /**
     * Static, so the counters are shared by every instance of the activity and keep counting
     * across recreations while the process lives.
     */
    private static int tid = 0;
    private static int fid = 0;
    private static int uid = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_topiclist);
        Button rcd = (Button)findViewById(R.id.toolbar_post);
        rcd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post-increment sends the current values and then advances them, so the first tap
                // sends "0","0" and the second sends "1","1".
                VocCountly.sharedInstance().recordEvents(tid++ + "", fid++ + "", null);
            }
        });
        
        Log.e("debug", "VocCountly.sharedInstance().init");
        VocCountly.sharedInstance().init(this, "http://click.stats.example:8081/mobile/", "500");
        VocCountly.sharedInstance().setDebug(true);
    }
    @Override
    public void onStart() {
    	super.onStart();
    	Log.e("debug", "VocCountly.sharedInstance().onStart");
    	VocCountly.sharedInstance().onStart();
    }
    @Override
    public void onStop() {
    	super.onStop();
    	Log.e("debug", "VocCountly.sharedInstance().onStop");
    	VocCountly.sharedInstance().onStop();
    }
}
