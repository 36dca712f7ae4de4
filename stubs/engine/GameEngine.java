// Stand-in for the tyche engine (not available): the engine object a GL view owns, with its managers.
package engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import assets.AssetLoader;
import bluetooth.BluetoothModuleManager;
import core.LayerManager;
import loader.ResourceLoader;
import material.MaterialBinder;
import material.MaterialFactory;
import mesh.MeshDrawer;
import scene.RenderQueue;
import shader.ShaderFactory;
import widgets.WidgetManager;

public class GameEngine {
    public Activity activity;
    /** The view's size in pixels. */
    public int width;
    public int height;
    /** Milliseconds since the previous frame. */
    public float frameDelta;
    public ScreenManager screens = new ScreenManager(this);
    public SoundManager sound = new SoundManager();
    public AssetLoader assets = new AssetLoader();
    public MaterialFactory materials = new MaterialFactory();
    public ShaderFactory shaders = new ShaderFactory();
    public ResourceLoader meshes;
    public RenderQueue renderQueue = new RenderQueue();
    public WidgetManager uiStage = new WidgetManager();
    public Platform platform = new Platform(this);
    public Services services = new Services(this);
    public GLState glState = new GLState();
    public MeshDrawer meshDrawer = new MeshDrawer();
    public MaterialBinder materialBinder = new MaterialBinder();
    public LayerManager layerManager = new LayerManager();
    public BluetoothModuleManager network;

    public GameEngine(Activity activity) {
        this.activity = activity;
        meshes = new ResourceLoader(activity);
    }

    /** The network modules (Bluetooth, Wi-Fi Direct, the TCP session), made on first use. */
    public BluetoothModuleManager getNetwork() {
        if (network == null) {
            network = new BluetoothModuleManager(activity, this);
        }
        return network;
    }

    public Activity getContext() {
        return activity;
    }

    public SharedPreferences getPreferences(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public ScreenManager getScreenManager() {
        return screens;
    }

    public SoundManager sound() {
        return sound;
    }

    public AssetLoader assets() {
        return assets;
    }

    public MaterialFactory materials() {
        return materials;
    }

    public ShaderFactory shaders() {
        return shaders;
    }

    public ResourceLoader meshes() {
        return meshes;
    }

    public RenderQueue renderQueue() {
        return renderQueue;
    }

    public WidgetManager getUiStage() {
        return uiStage;
    }

    public int screenWidth() {
        return width;
    }

    public int screenHeight() {
        return height;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Services getServices() {
        return services;
    }

    public GLState getRenderer() {
        return glState;
    }

    public MeshDrawer getMeshDrawer() {
        return meshDrawer;
    }

    public MaterialBinder getMaterialBinder() {
        return materialBinder;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public void frame(float deltaMillis) {
        frameDelta = deltaMillis;
        screens.frame(deltaMillis);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        screens.resize(width, height);
    }

    public void onPause() {
        if (screens.shown != null) {
            screens.shown.paused = true;
        }
        if (network != null) {
            network.onPause();
        }
    }

    public void onResume() {
        if (screens.shown != null) {
            screens.shown.paused = false;
        }
        if (network != null) {
            network.onResume();
        }
    }

    /** Called after onPause, when the view is released. */
    public void release() {
        if (network != null) {
            network.release();
        }
    }

    // other spellings the game calls
    public Activity getActivity() { return getContext(); }
    public Activity activity() { return getContext(); }
    public WidgetManager ui() { return getUiStage(); }
    public AssetLoader getAssetLoader() { return assets(); }
    public AssetLoader textures() { return assets(); }
}
