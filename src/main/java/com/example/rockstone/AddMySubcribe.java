// 添加/修改订阅 (add or edit a subscription): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

/**
 * Declares no members; tests start it for result 222, passing operation (a subscription id) to
 * edit or cuserid to add.
 */
public class AddMySubcribe extends Activity {
}
