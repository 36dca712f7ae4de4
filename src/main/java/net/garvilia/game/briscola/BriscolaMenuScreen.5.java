package net.garvilia.game.briscola;

import glstate.Bounds;
import glstate.Color;
import glstate.Tint;

import android.content.SharedPreferences;

import app.account.AchievementManager2;
import app.account.BaseScreen;
import app.account.PlayerStats;

import app.render.SceneRenderer;

import com.badlogic.gdx.math.Vector2;

import loader.ResourceLoader;

import scene.Camera;

import material.Material;
import material.MaterialFactory;

import java.util.ArrayList;
import java.util.Locale;
import mesh.SpriteMesh;
import widget.AvatarWidget;
import widget.CardBackSlot;
import network.ConnectivityUtil;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

import sprite.SpriteFactory;

import command.CardTable;
import command.ButtonGroup;
import command.RenderItemCommand;
import command.StateCommand;

import ui.CardSlot;

import shader.MenuStage;
import shader.ShaderFactory;

import assets.AssetLoader;
import assets.MaterialSpec;
import assets.Texture;

import view.GameViewport;

/**
 * Menu screen for Briscola. The main, profile, game settings and pre-game panels are all built by
 * isReady and kept in public fields.
 */
public class BriscolaMenuScreen extends BaseScreen {

	public GameViewport mainCamera = null;
	public GameViewport boardLayer = null;
	public MenuStage achievementParent = null;
	public MenuStage dialogHost = null;

	public int tableTheme = 0;
	public int cardBack = 0; 
	public String countryCode2 = null;
	public String countryName = null;
	public String playerName = null;
	public String appliedCountryName = null;
	public boolean musicOn = true;
	public boolean sfxOn = true;

	public TCUIBaseText btBeginLabel = null;
	public Material btButtonMat = null;
	public CardBackSlot backgroundImage2 = null;
	public Material pauseButtonTexture = null;
	public TCUIImageRel backButton = null;
	public TCUIBaseText infoText = null;
	
	public String bluetoothAddress = "";
	
	public ArrayList<String> achievementNames = null;
	public ArrayList<TCUIBaseText> achievementLabels = null;
	
	public AvatarWidget avatarWidget = null;
	
	public boolean loggedIn = false;
	public boolean musicLoaded = false;
	public boolean networkReady = false;
	public boolean adsShown = false;
	
	public ButtonGroup backdrop = null;
	
	public boolean connectionLost = false;
	
	public boolean hasProfile = false;
	public boolean bannerVisible = false;
	
	// GAME PARAMETERS
	public int localCardIndex = -1;
	public int myChoice = -1;
	public boolean dealing = false;
	public boolean animating = false;
	
		
	// Buttons and names
	public ArrayList<CardSlot> mainMenuItems = null;
	public ArrayList<CardSlot> multiplayerItems = null;
	public ArrayList<CardSlot> settingsItems = null;
	public ArrayList<CardSlot> mainButtons = null;
	public ArrayList<CardSlot> gameItems = null;
	public ArrayList<CardSlot> bluetoothMenuButtons = null;
	public ArrayList<CardSlot> actionButtons = null;
	public ArrayList<CardSlot> bottomSlots = null;
	public ArrayList<CardSlot> profileItems = null;
	public ArrayList<CardSlot> aboutButtons = null;
	public ArrayList<CardSlot> avatarButtons = null;
	public ArrayList<CardSlot> flagButtons = null;
	
	public ButtonGroup avatarTab = null;
	public ButtonGroup flagTab = null;
	public ButtonGroup backgroundSprite = null;
	public ButtonGroup boardSprite = null;
	public ButtonGroup btGroup = null;
	public ButtonGroup cardSprite = null;
	public ButtonGroup deviceGroup = null;
	public ButtonGroup gameSettingsGroup = null;
	public ButtonGroup aboutTab = null;
	public ButtonGroup group = null;
	public ButtonGroup achievementLayer = null;
	
	public Material genderIconTexture = null;
	
	public Material backgroundTexture = null;
	public Material avatarMat = null;
	public Material flagSprite = null;
	public Material cardTexture1 = null;
	public Material allElemsTexture = null;
	public Material backTexture = null;
	public Material flagImageSprite = null;
	public Material flagTexture = null;
	public Material avatarAtlas = null;
	
	public Material arrowRightMat = null;
	public Material arrowLeftMat = null;
	public Material	cardPreviewMat = null;
	public Material backSprite = null;
	public Material deckPreviewSprite = null;
	
	
	
	public int cardType = 0;
	
	
	public PlayerStats gameStats = null;
	
	public ButtonGroup gpGroup = null;
	
	public String bluetoothLabel = "";
	public String wifiEnableText = "";
	
	public String bluetoothState = "";
	public String networkText = "";
	
	public boolean dialogOpen2 = false;

	public Camera camera = null;


	/**
	 * Builds the whole menu in one pass: shaders, materials, the stage and its groups, layouts and
	 * preferences. The text and image items that depend on them come last. Always returns true.
	 */
	@Override
	public boolean isReady() {
		Texture _texture = null;
		MaterialSpec spritePart = null;
        String countryNameTmp = null;
        Locale loc = null;
        
		SceneRenderer.fadeValue = 0.f;
		
    	avatarWidget = new AvatarWidget( context );

    	// The state cache is reset first so the enable that follows is not cleared by it.
    	context.getRenderer().resetState();   	
       	context.getRenderer().getStateCache().enable( 1099 );
		
		backgroundImage2 = new CardBackSlot( context );
		
		AssetLoader assetLoader = context.getAssetLoader();
		ShaderFactory shaderFactory = context.getShaderFactory();
		MaterialFactory materialFactory = context.getMaterialFactory();
		ResourceLoader resourceLoader = context.getResourceLoader();
		SpriteFactory spriteFactory = context.getSpriteFactory();

		StateCommand scState = new StateCommand( new Color( 0.f, 0.f, 0.f, 1.f ) );
		StateCommand sc2State = new StateCommand( new Tint(0 ) );
		new StateCommand( new Bounds(-177.f,20.f,45.f,60.f,1) );
		new StateCommand( new Bounds(0.f,0.f,90.f,90.f,0) );
		
		camera = new Camera( mainCamera );
		new CardTable( boardLayer );

		
		dialogOpen2 = false;
		
		// Both shaders share the vertex stage: u_LocalMatrix is applied first and u_Offset is
		// added afterwards, so the offset is not scaled or rotated by the local matrix. The
		// fragment stage multiplies only RGB by f_Fader and leaves alpha as sampled. With f_Fader
		// 0.5 a texel (1, 0.5, 0.5, 1) becomes (0.5, 0.25, 0.25, 1), and at 0 it is opaque black
		// rather than transparent.
		achievementParent = shaderFactory.createShader("BriscolaShader",
				"uniform mat4 u_MVPMatrix;      \n" +		
				"uniform mat4 u_LocalMatrix;      \n" +		
				"attribute vec4 a_Position;     \n" +		// Per-vertex position information we will pass in.
				"attribute vec2 a_Texture;        \n" +
				"varying vec2 v_Texture;          \n" +     
				"uniform vec3 u_Offset;\t\t\t\n" +
				"uniform vec3 u_TOffset;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our vertex shader.
				"{                              \n" +
				"   v_Texture = a_Texture; \n" +		// Pass the texture coordinate through to the fragment shader.
				"   vec4 tmppos = u_LocalMatrix*a_Position; \n" +
				"   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n" +
				// gl_Position is a special variable used to store the final position.
				"   gl_Position = u_MVPMatrix   \n" +
				"               * myPos;   \n" +
				"}                              \n",
				
				"precision mediump float;       \n" +		// Set the default precision to medium.
				"uniform sampler2D s_Texture;      \n" +
				"varying vec2 v_Texture;          \n" +  
				"uniform float f_Fader;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our fragment shader.
				"{                              \n" +
				"   vec4 base  = texture2D(s_Texture, v_Texture);     \n" +
				"  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n" +
				"}                                \n" );


		// Same as above, with RGB also multiplied by v_FColor. The three headers created through
		// dialogHost below are the only items here given a setColor call.
		dialogHost = shaderFactory.createShader("BriscolaShaderMUI3",
				"uniform mat4 u_MVPMatrix;      \n" +		
				"uniform mat4 u_LocalMatrix;      \n" +		
				"attribute vec4 a_Position;     \n" +		// Per-vertex position information we will pass in.
				"attribute vec2 a_Texture;        \n" +
				"varying vec2 v_Texture;          \n" +     
				"uniform vec3 u_Offset;\t\t\t\n" +
				"uniform vec3 u_TOffset;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our vertex shader.
				"{                              \n" +
				"   v_Texture = a_Texture; \n" +		// Pass the texture coordinate through to the fragment shader.
				"   vec4 tmppos = u_LocalMatrix*a_Position; \n" +
				"   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n" +
				// gl_Position is a special variable used to store the final position.
				"   gl_Position = u_MVPMatrix   \n" +
				"               * myPos;   \n" +
				"}                              \n",
				
				"precision mediump float;       \n" +		// Set the default precision to medium.
				"uniform sampler2D s_Texture;      \n" +
				"varying vec2 v_Texture;          \n" +  
				"uniform float f_Fader;\t\t\t\n" +
				"uniform vec3 v_FColor;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our fragment shader.
				"{                              \n" +
				"   vec4 base  = texture2D(s_Texture, v_Texture);     \n" +
				"  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n" +
				"}                                \n" );

		// This is the device country, not the language, lowercased. A locale of it_CH gives "ch"
		// and gets the English artwork, while en_IT gives "it" and gets the Italian one.
		final String lang = context.getActivity().getResources().getConfiguration().locale.getCountry().toLowerCase();
		
		
		SpriteMesh myButton = resourceLoader.createMesh( new Vector2(0,0),new Vector2(40,10), new Vector2(1.f,0.25f), "VT", true );
		myButton.position[0] = 45; myButton.position[1] = 150; myButton.position[2] = 5;
		myButton.position[1] = 148;

		
		// _texture and spritePart are reused for every load, so each material must be created
		// before the next loadTexture overwrites them.
		_texture = assetLoader.loadTexture( "TranspaTex", net.garvilia.game.briscola.R.drawable.transp );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material transpaMaterial = materialFactory.createMaterial( "TranspaMat", achievementParent, spritePart );
		
		_texture = assetLoader.loadTexture( "MobiTex", net.garvilia.game.briscola.R.drawable.mobielem );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material mobiMaterial = materialFactory.createMaterial( "MobiMat", achievementParent, spritePart );
		
		// Italian devices get the Italian artwork
		if( lang.equalsIgnoreCase("it") ) {
			
			_texture = assetLoader.loadTexture( "MobiTex2", net.garvilia.game.briscola.R.drawable.mobielem2 );
			
		} else {
			
			
			_texture = assetLoader.loadTexture( "MobiTex2", net.garvilia.game.briscola.R.drawable.mobielem2en );
			
		}
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material mobiMaterial2 = materialFactory.createMaterial( "MobiMat2", achievementParent, spritePart );
		backButton = context.getUiStage().addImage( "mobielement", mobiMaterial2, flagTab, new Vector2(1900f,760f), new Vector2(700.f,700.f) );
			
		
		_texture = assetLoader.loadTexture( "Btngp", net.garvilia.game.briscola.R.drawable.gp64 );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material logoMaterialGP = materialFactory.createMaterial( "LogoMat2gp", achievementParent, spritePart );
		context.getUiStage().addImage( "backbtngp", logoMaterialGP, flagTab, new Vector2(1900f,205f), new Vector2(100.f,100f) );

		_texture = assetLoader.loadTexture( "Btngpa", net.garvilia.game.briscola.R.drawable.gpachi );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material logoMaterialGPA = materialFactory.createMaterial( "LogoMat2gpa", achievementParent, spritePart );
		context.getUiStage().addImage( "backbtngpa", logoMaterialGPA, gpGroup, new Vector2(1900f,-695f), new Vector2(100.f,100f) );

		_texture = assetLoader.loadTexture( "Btngpl", net.garvilia.game.briscola.R.drawable.gpleader );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material logoMaterialGPL = materialFactory.createMaterial( "LogoMat2gpl", achievementParent, spritePart );
		context.getUiStage().addImage( "backbtngpa", logoMaterialGPL, gpGroup, new Vector2(1900f,-895f), new Vector2(100.f,100f) );
		
		_texture = assetLoader.loadTexture( "Btngpmul", net.garvilia.game.briscola.R.drawable.gpmulti );
		spritePart = new MaterialSpec( _texture, 0 );        
		materialFactory.createMaterial( "LogoMat2gpmul", achievementParent, spritePart );
		
		
		context.getUiStage().addImage( "mobielement", mobiMaterial, backgroundSprite, new Vector2(400f,2360f), new Vector2(600.f,600.f) );
		
		context.getUiStage().addImage( "mobielement", transpaMaterial, boardSprite, new Vector2(1825f,1850f), new Vector2(850.f,1000.f) );
				
		context.getUiStage().addImage( "mobielement", transpaMaterial, btGroup, new Vector2(3625f,250f), new Vector2(850.f,1000) );
		
		_texture = assetLoader.loadTexture( "LogoTex", net.garvilia.game.briscola.R.drawable.logo );
		spritePart = new MaterialSpec( _texture, 0 );        
		Material logoMaterial = materialFactory.createMaterial( "LogoMat", achievementParent, spritePart );
		RenderItemCommand generic3 = spriteFactory.createSprite( myButton, logoMaterial );
		
		_texture = assetLoader.loadTextureAsset( "TableTex","tables/tavoloazzurro.pkm" );
		spritePart = new MaterialSpec( _texture, 0 );        
		Material table1BackgroundMaterial = materialFactory.createMaterial( "TableMat", achievementParent, spritePart );
		
		_texture = assetLoader.loadTexture( "Btn2Tex", net.garvilia.game.briscola.R.drawable.btnbkg2 );
		spritePart = new MaterialSpec( _texture, 0 );        
		genderIconTexture = materialFactory.createMaterial( "Btn2Mat", achievementParent, spritePart );
		
		myButton = resourceLoader.createMesh( new Vector2(45,80),new Vector2(450,640), new Vector2(20, 24), "VT", true );

		RenderItemCommand generic = spriteFactory.createSprite( myButton, table1BackgroundMaterial );
		myButton.position[2] = 0;
		
		
		_texture = assetLoader.loadTexture( "BTTex", net.garvilia.game.briscola.R.drawable.btlogo );
		MaterialSpec btSpritePart = new MaterialSpec( _texture, 0 );        
		
		_texture = assetLoader.loadTexture( "WifiTex", net.garvilia.game.briscola.R.drawable.wifilogo );
		MaterialSpec wifiSpritePart = new MaterialSpec( _texture, 0 );        
		
		this.btButtonMat = materialFactory.createMaterial( "BTMat", achievementParent, btSpritePart );
		this.pauseButtonTexture = materialFactory.createMaterial( "WifiMat", achievementParent, wifiSpritePart );
		
		
		// The stage is emptied first, then gets the clear-color state and the camera ahead of the
		// table sprite. The menu groups are appended after it in the order below.
		stage.clear();
		stage.add(scState);
   	 	stage.add(camera);
    	stage.add(generic);
    	stage.add(sc2State);

    	
		// Every lookup by position below depends on the element order in these raw layout files,
		// so reordering a file moves the target. That covers mainMenuItems 1 and 16, settingsItems
		// 3 and 5, gameItems 1, bluetoothMenuButtons 1, multiplayerItems 1 and bottomSlots 7 to
		// 12. All layouts are loaded with the same 90 by 160 pair.
		mainMenuItems = resourceLoader.loadLayout(R.raw.briscola_main,achievementParent,avatarTab, 90, 160);
		avatarTab.addChild(generic3);
		
		bottomSlots = resourceLoader.loadLayout(R.raw.briscola_gp,achievementParent,gpGroup, 90, 160);
		
		multiplayerItems = resourceLoader.loadLayout(R.raw.briscola_multi,achievementParent,flagTab, 90, 160);
		settingsItems = resourceLoader.loadLayout(R.raw.briscola_settings,achievementParent,backgroundSprite, 90, 160);
		flagButtons = resourceLoader.loadLayout(R.raw.briscola_gamesettings,achievementParent,gameSettingsGroup, 90, 160);
		mainButtons = resourceLoader.loadLayout(R.raw.briscola_newsingle,achievementParent,deviceGroup, 90, 160);		
		gameItems = resourceLoader.loadLayout(R.raw.briscola_wifi,achievementParent,boardSprite, 90, 160);
		actionButtons = resourceLoader.loadLayout(R.raw.briscola_pregame,achievementParent,backdrop, 90, 160);	
		bluetoothMenuButtons = resourceLoader.loadLayout(R.raw.briscola_bt,achievementParent,btGroup, 90, 160);
		profileItems = resourceLoader.loadLayout(R.raw.briscola_profile,achievementParent,cardSprite, 90, 160);

		stage.add(avatarTab);
		stage.add(flagTab);
		stage.add(backgroundSprite);
		stage.add(cardSprite);
		stage.add(boardSprite);		
		stage.add(btGroup);
		// aboutTab, group and achievementLayer live under cardSprite, so hiding cardSprite hides
		// all three. group and achievementLayer are hidden below so the profile panel shows alone.
		cardSprite.addChild(aboutTab);
		cardSprite.addChild(group);
		cardSprite.addChild(achievementLayer);

		stage.add(gameSettingsGroup);
		stage.add(deviceGroup);
		stage.add(backdrop);
		stage.add(gpGroup);	


		resetMenuGroups();


		// The online check runs once, when the screen is built. Item 16 keeps this state until
		// something else changes it.
		if( ConnectivityUtil.isOnline( context.getActivity() ) == true ) {

			mainMenuItems.get(16).setActive(true);

		} else {

			mainMenuItems.get(16).setActive(false);


		}


		group.setVisible(false);
		achievementLayer.setVisible(false);

		ready = true;

		
		loadProfileAssets();
		
		loadFlagMaterials();
		
		loadPolaroidMaterials();
		
		loadAvatarMaterials();
		
		loadFlagSelectionMaterials();

		
		// Requires the second main menu item to be a TCUIImageRel with at least one layer;
		// otherwise the cast or getLayer fails.
		backgroundTexture = ((TCUIImageRel)mainMenuItems.get(1)).getLayer(0).getRenderItem().getMaterial();


		SharedPreferences gamePrefs = context.getPreferences( "game" );
		SharedPreferences statsPrefs = context.getPreferences( "stats" );
		SharedPreferences achiPrefs = context.getPreferences( "achi" );
		
		// The key defaults to true, so a missing preference counts as a first launch. Defaults are
		// written here before the load calls below read them back.
		if( gamePrefs.getBoolean("firstlaunch", true) ) {

			initDefaultPrefs( gamePrefs );
			gameStats.resetStats(statsPrefs);
			AchievementManager2.getInstance().initDefaults( achiPrefs );

		}

		
		// countryCode2 starts null and is not set in this method, so one of these calls must set
		// it before the Locale below is built, or toUpperCase throws.
		setupLocale();
		gameStats.load(statsPrefs);
		loadPreferences( gamePrefs );

		AchievementManager2.getInstance().load(achiPrefs);
		AchievementManager2.getInstance().refresh();
		
		spritePart = new MaterialSpec( getArrowRightTexture() , 0);
		arrowRightMat = materialFactory.createMaterial("ProfArrDX", achievementParent, spritePart );
		
		spritePart = new MaterialSpec( getArrowLeftTexture() , 0);
		arrowLeftMat = materialFactory.createMaterial("ProfArrSX", achievementParent, spritePart );
		

		MaterialSpec avaMainSpritePart = new MaterialSpec( getAvatarTexture() , 0);
		MaterialSpec avaATLSpritePart = new MaterialSpec( getOpponentAvatarTexture() , 0);
		MaterialSpec flagMainSpritePart = new MaterialSpec( getFlagTexture() , 0);
		MaterialSpec polarMainSpritePart = new MaterialSpec( getPolaroidTexture() , 0);
		MaterialSpec frameSpritePart = new MaterialSpec( getProfileFrameTexture() , 0);
		MaterialSpec frameSpritePart2 = new MaterialSpec( getProfileFrameTexture2() , 0);
		MaterialSpec frameSpritePart3 = new MaterialSpec( getProfileFrameTexture3() , 0);
		
		avatarMat = materialFactory.createMaterial("AvaMainMat", achievementParent, avaMainSpritePart );
		flagImageSprite = materialFactory.createMaterial("FlagMainMat", achievementParent, flagMainSpritePart );
		flagSprite = materialFactory.createMaterial("PolaMainMat", achievementParent, polarMainSpritePart );
		cardTexture1 = materialFactory.createMaterial("ProfFrameMainMat", achievementParent, frameSpritePart );
		allElemsTexture = materialFactory.createMaterial("ProfFrameMainMat2", achievementParent, frameSpritePart2 );
		backTexture = materialFactory.createMaterial("ProfFrameMainMat3", achievementParent, frameSpritePart3 );
		avatarAtlas = materialFactory.createMaterial("PreGameAvaMat", achievementParent, avaATLSpritePart );
		
		spritePart = new MaterialSpec( getOpponentFlagTexture() , 0);
		flagTexture = materialFactory.createMaterial("PreGameFlagMaterial", achievementParent, spritePart );
		
		
		// aboutButtons and avatarButtons start null and are not assigned in this method, so these
		// calls must create them before the adds and registrations below.
		setupProfileLists();
		
		setupAchievementLists();
		
		
		// Profile panel
		aboutButtons.add( context.getUiStage().addImage( "provapola",flagSprite, aboutTab, new Vector2(-1750.f,240f), new Vector2(170f,250f) ) );

		context.getUiStage().addImage( "prova",avatarMat, aboutTab, new Vector2(-1735.f,250f), new Vector2(140f,223f) );
		
		aboutButtons.add( context.getUiStage().addImage("provaflag",flagImageSprite, aboutTab, new Vector2(-1050.f,230f), new Vector2(100f,100f) ) );
		context.getUiStage().addImage( "provaframe", cardTexture1, aboutTab, new Vector2(-1775.f,560f), new Vector2(850f,700f) );
		
		aboutButtons.add( context.getUiStage().addText( "testo", achievementParent, aboutTab, new Vector2(-1350.f,175f), new Vector2(84.f,84f), "justify", "Shonar Bangla", truncateName( playerName ) ) );
		aboutButtons.add( context.getUiStage().addText( "testo", achievementParent, aboutTab, new Vector2(-1350.f,1270f), new Vector2(48.f,48f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_pr_hint) ) );
	
		// The country code is upper-cased with a fixed locale so the result does not depend on the
		// device's casing rules. getDisplayCountry(loc) then names it in the chosen language, so
		// "de" yields "Germany", or "Germania" when Briscola.isItalian is true.
		loc = new Locale("en",countryCode2.toUpperCase(Locale.US));
		
	if( Briscola.isItalian == true ) {
		
		loc = new Locale("it",countryCode2.toUpperCase(Locale.ITALY));
		
	}
		
	countryNameTmp = loc.getDisplayCountry(loc);
	
	// Shorten long country names
	if( countryNameTmp.length() > 35 ) {
		
		// Only names longer than 35 characters are cut. A 40-character name becomes its first 32
		// characters plus "..", 34 in all, while names of 33 to 35 characters stay whole.
		countryNameTmp = countryNameTmp.substring(0, 32);
		countryNameTmp += "..";
		
	}
	
	countryName = countryNameTmp;
		// Both start from the same localized name.
		appliedCountryName = countryName;

		
		aboutButtons.add( context.getUiStage().addText( "testo", achievementParent, aboutTab, new Vector2(-1350.f,498f), new Vector2(72.f,72f), "justify", "Shonar Bangla",  countryName ) );

		aboutButtons.add( context.getUiStage().addImage( "arrowsx", arrowLeftMat, aboutTab, new Vector2(-1775.f,860f), new Vector2(100f,100f) ) );
		aboutButtons.add( context.getUiStage().addImage( "arrowdx", arrowRightMat, aboutTab, new Vector2(-1025.f,860f), new Vector2(100f,100f) ) );
		
		
		// New single player game selectors
		mainButtons.add( context.getUiStage().addImage( "arrowsxsp1", arrowLeftMat, deviceGroup, new Vector2(25.f,-1470f), new Vector2(100f,100f) ) );
		mainButtons.add( context.getUiStage().addImage( "arrowdxsp1", arrowRightMat, deviceGroup, new Vector2(775.f,-1470f), new Vector2(100f,100f) ) );
		
		mainButtons.add( context.getUiStage().addImage( "arrowsxsp2", arrowLeftMat, deviceGroup, new Vector2(25.f,-1270f), new Vector2(100f,100f) ) );
		mainButtons.add( context.getUiStage().addImage( "arrowdxsp2", arrowRightMat, deviceGroup, new Vector2(775.f,-1270f), new Vector2(100f,100f) ) );
		
		mainButtons.add( context.getUiStage().addImage( "arrowsxsp3", arrowLeftMat, deviceGroup, new Vector2(25.f,-1070f), new Vector2(100f,100f) ) );
		mainButtons.add( context.getUiStage().addImage( "arrowdxsp3", arrowRightMat, deviceGroup, new Vector2(775.f,-1070f), new Vector2(100f,100f) ) );
		
		// Each header is recolored through size()-1 right after it is added, so the add and its
		// setColor must stay next to each other.
		mainButtons.add( context.getUiStage().addText( "testosets", dialogHost, deviceGroup, new Vector2(450.f,-1550f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gw_master) ) );
		
		((TCUIBaseText) mainButtons.get( mainButtons.size() - 1 )).setColor(1.f,0.5f,0.5f);
		
		mainButtons.add( context.getUiStage().addText( "testodifficolta", dialogHost, deviceGroup, new Vector2(450.f,-1350f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gl_master) ) );
		
		((TCUIBaseText) mainButtons.get( mainButtons.size() - 1 )).setColor(1.f,0.5f,0.5f);
		
		mainButtons.add( context.getUiStage().addText( "testoregole", dialogHost, deviceGroup, new Vector2(450.f,-1150f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gr_master) ) );
		
		((TCUIBaseText) mainButtons.get( mainButtons.size() - 1 )).setColor(1.f,0.5f,0.5f);
		
		mainButtons.add( context.getUiStage().addText( "valoresets", achievementParent, deviceGroup, new Vector2(450.f,-1455f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gw_master) ) );
		mainButtons.add( context.getUiStage().addText( "valoredifficolta", achievementParent, deviceGroup, new Vector2(450.f,-1255f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gl_master) ) );
		mainButtons.add( context.getUiStage().addText( "valoreregole", achievementParent, deviceGroup, new Vector2(450.f,-1055f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gr_master) ) );
		
		// Pre-game panel: local player first, opponent unknown until connected
		actionButtons.add( context.getUiStage().addImage( "prflag", flagImageSprite, backdrop, new Vector2(4375.f,1775f), new Vector2(100f,100f) ) );
		actionButtons.add( context.getUiStage().addImage( "prava", avatarMat, backdrop, new Vector2(3675.f,1775f), new Vector2(140f,223f) ) );
		
		actionButtons.add( context.getUiStage().addText( "paesemio", achievementParent, backdrop, new Vector2(4050.f,2025f), new Vector2(72.f,72f), "justify", "Shonar Bangla", countryName ) );
		actionButtons.add( context.getUiStage().addText( "paesealtro", achievementParent, backdrop, new Vector2(4050.f,2725f), new Vector2(72.f,72f), "justify", "Shonar Bangla", "?????" ) );
		
		actionButtons.add( context.getUiStage().addText( "testomio", achievementParent, backdrop, new Vector2(4050.f,1650f), new Vector2(84.f,84f), "justify", "Shonar Bangla", truncateName( playerName ) ) );
		actionButtons.add( context.getUiStage().addText( "testoaltro", achievementParent, backdrop, new Vector2(4050.f,2350f), new Vector2(84.f,84f), "justify", "Shonar Bangla", "?????" ) );
		
		
		// The opponent row mirrors the local one 700 units lower. Flag and avatar sit at 2475
		// against 1775, name at 2350 against 1650, and country at 2725 against 2025.
		actionButtons.add( context.getUiStage().addImage( "prflag", flagTexture, backdrop, new Vector2(4375.f,2475f), new Vector2(100f,100f) ) );
		actionButtons.add( context.getUiStage().addImage( "prava", avatarAtlas, backdrop, new Vector2(3675.f,2475f), new Vector2(140f,223f) ) );
		
		
		// Game settings selectors
		flagButtons.add( context.getUiStage().addImage( "arrowsxg1", arrowLeftMat, gameSettingsGroup, new Vector2(-1775.f,1780f), new Vector2(100f,100f) ) );
		flagButtons.add( context.getUiStage().addImage( "arrowdxg1", arrowRightMat, gameSettingsGroup, new Vector2(-1025.f,1780f), new Vector2(100f,100f) ) );
		
		flagButtons.add( context.getUiStage().addImage( "arrowsxg2", arrowLeftMat, gameSettingsGroup, new Vector2(-1775.f,2230f), new Vector2(100f,100f) ) );
		flagButtons.add( context.getUiStage().addImage( "arrowdxg2", arrowRightMat, gameSettingsGroup, new Vector2(-1025.f,2230f), new Vector2(100f,100f) ) );
		
		flagButtons.add( context.getUiStage().addImage( "arrowsxg3", arrowLeftMat, gameSettingsGroup, new Vector2(-1775.f,2680f), new Vector2(100f,100f) ) );
		flagButtons.add( context.getUiStage().addImage( "arrowdxg3", arrowRightMat, gameSettingsGroup, new Vector2(-1025.f,2680f), new Vector2(100f,100f) ) );
		
		// Values 0 to 12 pick a named deck; anything else, including negative values, falls
		// through to the last string. The table and back choices below work the same way with 0 to
		// 3 and 0 to 1.
		String getLocCard = "";
		
		if( cardType == 0 ) {
		
			getLocCard = context.getActivity().getString(R.string.menu_gc_pok);
			
		} else if( cardType == 1 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_tus);
			
		} else if( cardType == 2 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_nap);
			
		} else if( cardType == 3 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_salis);
			
		} else if( cardType == 4 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_sici);
			
		} else if( cardType == 5 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_roma);
			
		} else if( cardType == 6 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_piace);
			
		} else if( cardType == 7 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_trieste);
			
		} else if( cardType == 8 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_trento);
			
		} else if( cardType == 9 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_lomba);
			
		} else if( cardType == 10 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_sarde);
			
		} else if( cardType == 11 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_trevi);
			
		} else if( cardType == 12 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_genova);
			
		} else {

			getLocCard = context.getActivity().getString(R.string.menu_gc_piemonte);
			
		}
		
		String getLocTable = "";
		
		if( tableTheme == 0 ) {
			
			getLocTable = context.getActivity().getString(R.string.menu_gt_az);
			
		} else if( tableTheme == 1 ) {

			getLocTable = context.getActivity().getString(R.string.menu_gt_bl);
			
		} else if( tableTheme == 2 ) {

			getLocTable = context.getActivity().getString(R.string.menu_gt_gr);
			
		} else if( tableTheme == 3 ) {

			getLocTable = context.getActivity().getString(R.string.menu_gt_re);
			
		} else {

			getLocTable = context.getActivity().getString(R.string.menu_gt_wo);
			
		}
		
		String getLocBack = "";
		
		if( cardBack == 0 ) {
			
			getLocBack = context.getActivity().getString(R.string.menu_gb_re);
			
		} else if( cardBack == 1 ) {

			getLocBack = context.getActivity().getString(R.string.menu_gb_bk);
			
		} else {

			getLocBack = context.getActivity().getString(R.string.menu_gb_bl);
			
		}

		
		
		// Value texts sit 300 units below their headers (1950 against 1650), and the three rows
		// are 450 units apart.
		flagButtons.add( context.getUiStage().addText( "testocarte", achievementParent, gameSettingsGroup, new Vector2(-1350.f,1950f), new Vector2(72.f,72f), "justify", "Shonar Bangla", getLocCard ) );
		flagButtons.add( context.getUiStage().addText( "testoretro", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2400f), new Vector2(72.f,72f), "justify", "Shonar Bangla", getLocBack ) );
		flagButtons.add( context.getUiStage().addText( "testotavolo", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2850f), new Vector2(72.f,72f), "justify", "Shonar Bangla", getLocTable ) );
		
		flagButtons.add( context.getUiStage().addText( "testocarte", achievementParent, gameSettingsGroup, new Vector2(-1350.f,1650f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gc_master) ) );
		flagButtons.add( context.getUiStage().addText( "testoretro", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2100f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gb_master) ) );
		flagButtons.add( context.getUiStage().addText( "testotavolo", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2550f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gt_master) ) );
		
		// Preview
		
		loadRetroPreview();
		loadTablePreview();
		createCardPreview();
		buildAchievementIcons();
		buildAchievementLabels();
		
		// cardPreviewMat, deckPreviewSprite and backSprite are not assigned in this method, so the
		// preview calls above must set them before these images are added.
		flagButtons.add( context.getUiStage().addScaledImage( "cardpreview", cardPreviewMat, gameSettingsGroup, new Vector2(-1650.f,1730f), new Vector2(600f,200f), 1.f, 0.25f ) );
		flagButtons.add( context.getUiStage().addImage( "retropreview", deckPreviewSprite, gameSettingsGroup, new Vector2(-1450.f,2180f), new Vector2(200f,200f) ) );
		flagButtons.add( context.getUiStage().addScaledImage( "tablepreview", backSprite, gameSettingsGroup, new Vector2(-1650.f,2630f), new Vector2(600f,200f), 1.f, 0.25f ) );
		
		
		aboutButtons.add( context.getUiStage().addImage( "provaframe22", backTexture, aboutTab, new Vector2(-1700.f,615f), new Vector2(700f,560f) ) );
		aboutButtons.add( context.getUiStage().addImage( "provaframe2", allElemsTexture, aboutTab, new Vector2(-1675.f,585f), new Vector2(650f,650f) ) );
		
		
		// Hide the last four children of the profile panel
		aboutTab.getChild(aboutTab.getChildCount() - 4).setVisible(false);
		// Positions are counted from the end of aboutTab, so any child appended to it after the
		// two frames, here or inside the calls above, changes which four get hidden.
		aboutTab.getChild(aboutTab.getChildCount() - 3).setVisible(false);
		aboutTab.getChild(aboutTab.getChildCount() - 2).setVisible(false);
		aboutTab.getChild(aboutTab.getChildCount() - 1).setVisible(false);
		
		
		// These indices count the items loaded from briscola_newsingle first, then the six arrows
		// and six texts appended above. A layout with a different item count shifts which items
		// get registered.
		context.getUiStage().register(mainButtons.get( 14 ));
		context.getUiStage().register(mainButtons.get( 15 ));
		context.getUiStage().register(mainButtons.get( 16 ));
		
		context.getUiStage().register(aboutButtons.get(2));
		context.getUiStage().register(aboutButtons.get(3));
		context.getUiStage().register(aboutButtons.get(4));
		
		context.getUiStage().register(settingsItems.get(3));
		context.getUiStage().register(settingsItems.get(5));
		
		context.getUiStage().register(flagButtons.get(8));
		context.getUiStage().register(flagButtons.get(9));
		context.getUiStage().register(flagButtons.get(10));
		
		context.getUiStage().register(avatarButtons.get( 2 ));
		context.getUiStage().register(avatarButtons.get( 3 ));
		context.getUiStage().register(avatarButtons.get( 4 ));
		context.getUiStage().register(avatarButtons.get( 5 ));
		
		context.getUiStage().register(avatarButtons.get( 6 ));
		context.getUiStage().register(avatarButtons.get( 7 ));
		context.getUiStage().register(avatarButtons.get( 8 ));
		
		context.getUiStage().register(avatarButtons.get( 9 ));
		context.getUiStage().register(avatarButtons.get( 10 ));
		context.getUiStage().register(avatarButtons.get( 11 ));
		

		((TCUIBaseText)gameItems.get(1)).setText(context.getActivity().getString(R.string.network_enable));
		// wifiEnableText and bluetoothLabel hold the same network_enable string their labels are
		// given; networkText and bluetoothState hold the starting status text.
		wifiEnableText = context.getActivity().getString(R.string.network_enable);
		
		networkText = context.getActivity().getString(R.string.network_wifibegin);
		
		
		context.getUiStage().register(gameItems.get( 1 ));
		
		
		((TCUIBaseText) bluetoothMenuButtons.get(1)).setText(context.getActivity().getString(R.string.network_enable));
		bluetoothLabel = context.getActivity().getString(R.string.network_enable);
		
		bluetoothState = context.getActivity().getString(R.string.network_btbegin);
		
		
		context.getUiStage().register(bluetoothMenuButtons.get(1));
		
		// With the eight items appended to actionButtons above, size()-8 and size()-7 are the
		// local flag and avatar, and size()-2 and size()-1 are the opponent's. That leaves these
		// four registrations picking the four text labels: own country, opponent country, own name
		// and opponent name.
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 6 ));
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 5 ));
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 4 ));
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 3 ));
		
		context.getUiStage().register(actionButtons.get( 4 ));
								
		
		((TCUIBaseText)multiplayerItems.get(1)).setText(context.getActivity().getString(R.string.menu_m_gp));
		
		context.getUiStage().register(multiplayerItems.get(1));
		
		
		((TCUIBaseText)bottomSlots.get(12)).setText(Integer.toString( BaseScreen.counter ) + " " + context.getActivity().getString(R.string.menu_gp_invites));

		bottomSlots.get(7).setActive(false);
		bottomSlots.get(8).setActive(false);
		bottomSlots.get(9).setActive(false);
		bottomSlots.get(10).setActive(false);
		bottomSlots.get(11).setActive(false);
		bottomSlots.get(12).setActive(false);
		
		context.getUiStage().register(bottomSlots.get(12));
		
		
		// Icons and audio flags are applied after loadPreferences so they reflect the stored
		// settings. The enable flags are set before playMusic, and music starts only when musicOn
		// is true.
		applyMusicIcon();
		applySoundIcon();
		
		context.getAudio().setMusicEnabled(musicOn);
		context.getAudio().setSoundEnabled(sfxOn);
		
		if( musicOn == true ) {
			
			context.getAudio().playMusic();
		}
    	
		return true;
	}

}
