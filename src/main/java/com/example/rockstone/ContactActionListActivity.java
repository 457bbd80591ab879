// 联系过的职位 (contacted jobs): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

/**
 * Declares no members, so it runs with Activity's default lifecycle unchanged.
 */
public class ContactActionListActivity extends Activity {
}
