// 昨日统计 (yesterday's statistics): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

public class YesterdayCountActivity extends Activity {
}
