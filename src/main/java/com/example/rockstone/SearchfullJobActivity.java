// 搜全职 (full-time job search): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

public class SearchfullJobActivity extends Activity {
}
