// Stand-in for com.elnoren.pathserver.PathRequestActivity of the reader's path-server library,
// which is not served. The real screen resolves the "bookProtocal" extra through the path server
// and opens the book of the "bookInfo" extra; with no path server here it says so and closes.
package com.elnoren.pathserver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class PathRequestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "can't reach path server", Toast.LENGTH_SHORT).show();
        finish();
    }
}
