package plugin.adbuddiz;

import android.content.Intent;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the plug-in as the engine does: CoronaActivity on example/main.lua, or on -Dmain=PATH, then
 * pauses, resumes and destroys it. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Intent intent = new Intent().putExtra("main", System.getProperty("main", "example/main.lua"));
		Robolectric.buildActivity(CoronaActivity.class, intent).setup().pause().resume().pause().stop().destroy();
		System.out.println(ShadowToast.shownToastCount() + " toast(s) shown, the last: " + ShadowToast.getTextOfLatestToast());
	}
}
