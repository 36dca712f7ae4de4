package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.render.SceneRenderer;
import command.CardTable;
import core.FontCache;
import engine.GameEngine;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import scene.RenderCommand;
import ui.CardSlot;
import view.GameViewport;
import widgets.WidgetManager;

/** From the start: the frame loop fades the menu in, a tap enters a match, and leaving it re-enters the menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoopTest {
    private Briscola activity;
    private GameEngine engine;

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private FontCache current() {
        return engine.getScreenManager().getCurrentScreen();
    }

    /** A tap on the view where the current screen's camera shows the element's middle. */
    private void tap(CardSlot element) {
        GameViewport camera = null;
        for (RenderCommand command : current().scene.commands) {
            if (camera == null && command instanceof CardTable) camera = ((CardTable) command).getCamera();
        }
        float x = element.worldLeft() + element.size.x / WidgetManager.unitsPerWorldX / 2;
        float y = (element.worldTop() + element.worldBottom()) / 2;
        float px = (x - camera.position.x + camera.width / 2) * engine.screenWidth() / camera.width;
        float py = engine.screenHeight() - (y - camera.position.y + camera.height / 2) * engine.screenHeight() / camera.height;
        long now = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        idle(1000);
    }

    @Test
    public void menuFadesInAndAMatchIsEnteredAndLeft() {
        activity = Robolectric.buildActivity(Briscola.class).setup().get();
        engine = activity.glView.getEngine();
        idle(2000);
        BriscolaMenuScreen menu = (BriscolaMenuScreen) current();
        assertEquals(1, SceneRenderer.fadeValue, 0);
        assertTrue(menu.scene.getVisibleTexts().contains(activity.getString(R.string.menu_single)));

        tap(menu.mainMenuItems.get(1));
        tap(menu.mainButtons.get(2));
        BriscolaMatchScreen match = (BriscolaMatchScreen) current();
        idle(2000);
        assertEquals(Arrays.asList("0", "0", "34"), match.scene.getVisibleTexts());

        tap(match.menuButtons.get(2));
        tap(match.ingameMenu.get(4));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        assertSame(menu, current());
        assertTrue(menu.scene.getVisibleTexts().contains(activity.getString(R.string.menu_single)));
    }
}
