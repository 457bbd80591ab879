// 完善信息 (profile editor): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

public class PerfectinfoAct extends Activity {
}
