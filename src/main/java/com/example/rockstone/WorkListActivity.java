// 职位列表 (job search results): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

public class WorkListActivity extends Activity {
}
