/*
 * Shows a grid of other games from a catalog, and tapping an entry opens its link. On create, if
 * WiFi or mobile data is connected, the GameDownloader is asked for the catalog; otherwise the
 * local store is loaded. The callbacks form a chain: catalog, then an update request, then one
 * file download at a time, then applying the update and saving the store. A failure at any step
 * falls back to store.loadLocal. The adapter wraps the list held in store.games when the activity
 * is created, and each step ends by notifying it on the UI thread.
 */
package net.garvilia.game.briscola;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

import catalog.CatalogListener;
import catalog.GameDownloader;
import catalog.GameItem;
import catalog.GameStore;

import network.ConnectivityUtil;

import org.json.JSONObject;

public class MoreGames extends AppCompatActivity implements CatalogListener{

	public GamesAdapter gameAdapter;
	
	public GameStore store;

	public GameDownloader downloader;
	
	public ArrayList<GameItem> games =new ArrayList<GameItem>();
	
	/**
	 * Update JSON kept while files download; it is applied only when onDownloadCompleted finds no
	 * downloads left.
	 */
	public JSONObject pendingJson=null;
	
	/**
	 * Each cell shows the localized name, a sticker and the item icon, reusing recycled rows.
	 */
	public class GamesAdapter extends ArrayAdapter<GameItem> {
		
		public Context context; 
	    public int layoutId;
	    
		 public List<GameItem> items;
		 
		 public class ViewHolder
		 {
		        public ImageView image;
		        public TextView text;
		        public ImageView stickerImage;

		 }

		 /**
		  * A single field is reassigned on each getView call; only a row's tag keeps the holder
		  * that belongs to that row.
		  */
		 public ViewHolder holder;
		
		public GamesAdapter(Context context, int layoutResourceId, ArrayList<GameItem> items) {
	        super(context, layoutResourceId, items);
	        this.items=items;
	        this.context = context;
	        this.layoutId = layoutResourceId;
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        
	        // A row is inflated only when no recycled view is passed in; its view lookups are
	        // stored as the tag, so recycled rows skip findViewById.
	        if(row == null) { 
	            // The cast requires the adapter's context to be a MoreGames activity.
	            LayoutInflater inflater = ((MoreGames) context).getLayoutInflater();
	            
	            holder = new ViewHolder();
		
	            row = inflater.inflate(layoutId, parent,false);
	            holder.text = (TextView)row.findViewById(R.id.grid_item_text);
	            holder.image = (ImageView)row.findViewById(R.id.grid_item_image);
	            holder.stickerImage = (ImageView)row.findViewById(R.id.grid_item_image_sticker);
	            
	            row.setTag(holder);
	            
	        }else{
	            holder = (ViewHolder)row.getTag();
	        }

	        
	        GameItem item=items.get(position);
	        
	        if(Briscola.isItalian)
	        	holder.text.setText(item.localName);
	        else
	        	holder.text.setText(item.name);

	        
	        // The sticker is reset first so that a recycled row never keeps the badge of a
	        // previous item. The update badge wins over the new one: an item with both updated and
	        // isNew set shows the update badge.
	        holder.stickerImage.setImageResource(R.drawable.badge_transp);
	        if(item.updated)
	        	holder.stickerImage.setImageResource(R.drawable.badge_update);
	        else if(item.isNew)
	        	holder.stickerImage.setImageResource(R.drawable.badge_new);
	        	
	        Drawable d=item.icon;
	        
	        // A null icon gets the transparent placeholder, which also clears any icon left on a
	        // recycled row.
	        if(d==null)
	            holder.image.setImageResource(R.drawable.badge_transp);
	   	        else holder.image.setImageDrawable(d);
	        
	        return row;
	    }
	}

	@Override
	public void onRequestFailed(int statusCode) {
		store.loadLocal();
	    
        // The adapter is notified through runOnUiThread, so this works whatever thread delivers
        // the callback.
        runOnUiThread(new Runnable() {  
            public void run() {  
                gameAdapter.notifyDataSetChanged();  	            	
            } 
    	});	
	}

	@Override
	public void onProgress(int nBytesRead) {
	}
	
	@Override
	public void onDataReceived(JSONObject json, int opCode) {

    	
		if(opCode==GameDownloader.OP_CATALOG) //data in
		{
    		if(store.readCatalog(json))
    		{
				// The grid is not refreshed here; that happens when the update step finishes.
				downloader.requestUpdate("1", this);	
    			
    		}else
    		{
    	    	store.loadLocal();
    	  		ConnectivityUtil.markChecked(this);
                runOnUiThread(new Runnable() {  
                    public void run() {  
                        gameAdapter.notifyDataSetChanged();  	            	
                    } 
            	});	
    			
    		}
		}else if(opCode==GameDownloader.OP_UPDATE) 
			{
      		if(store.readUpdate(json))
      		{
      			if(!store.hasDownloads())
      			{
			      		// When applyUpdate fails, nothing is saved or marked, and the grid shows
			      		// local data instead.
			      		if(store.applyUpdate(json))
		      			{
			      			store.save();
		    	        
		      				ConnectivityUtil.markUpdated(this);
		      				ConnectivityUtil.markChecked(this);
		      			}else
		      			{
		      	    		store.loadLocal();
		      			}
		      			
		                runOnUiThread(new Runnable() {  
		                    public void run() {  
		                        gameAdapter.notifyDataSetChanged();  	            	
		                    } 
		            	});	
             		}else
             		{ 
    	        	String updata =store.nextDownload();
    	        	// The target file name is the last path segment, so "a/b/icon.png" gives
    	        	// "icon.png".
    	        	String[] parts = updata.split("/");
    	        	downloader.downloadFile(updata,parts[parts.length-1],this);
    	        	pendingJson=json;
    	        	}
      			
      		}else
      		{
  	    		store.loadLocal();
      	        runOnUiThread(new Runnable() {  
                    public void run() {  
                        gameAdapter.notifyDataSetChanged();  	            	
                    } 
            	});	
    			
      		} 

    	}
	}
	
	@Override
	public void onDownloadCompleted(String from, String path, int opCode) {
		
		if(store.hasMoreDownloads())
    	{
    		String updata =store.nextDownload();
    		
    		String[] parts = updata.split("/");
	        	
    		downloader.downloadFile(updata,parts[parts.length-1],this);
    		
    	}else{
    		
    		if(store.applyUpdate(pendingJson))
  			{
    		    store.finishDownloads();
    		    
      			store.save();
    	        
      			ConnectivityUtil.markUpdated(this);
      			ConnectivityUtil.markChecked(this);
      		}else
      		{
      	    	store.loadLocal();
    	  		
      		}
      			
            runOnUiThread(new Runnable() {  
                public void run() {  
                    gameAdapter.notifyDataSetChanged();  	            	
                } 
        	});	

    	}
		
	}

	@Override
	public void onDownloadFailed(String from, String path,	int statusCode) {
		
		store.loadLocal();
        runOnUiThread(new Runnable() {  
            public void run() {  
                gameAdapter.notifyDataSetChanged();  	            	
            } 
    	});	

		
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		EdgeToEdge.enable(this);  
        
        setContentView(R.layout.activity_mg);
        

		RelativeLayout mg = (RelativeLayout) findViewById(R.id.mg_contain);
		
		// Pads the container by the system bar and display cutout insets so content stays clear of
		// them under edge-to-edge. Returning CONSUMED stops the insets from reaching child views.
		ViewCompat.setOnApplyWindowInsetsListener(mg, (v, windowInsets) -> {
			Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

			v.setPadding(
					statusBars.left,
					statusBars.top,
					statusBars.right,
					statusBars.bottom
			);
			return WindowInsetsCompat.CONSUMED;
		});
        		
        // The downloader is created before the back button and the catalog request, both of which
        // use it.
        downloader=new GameDownloader(MoreGames.this);
		downloader.setBaseUrl(getString(R.string.catalog_server_url));
        
        Button bBtn1 = (Button) findViewById(R.id.mgBtn1);
		bBtn1.setOnClickListener(
	    		new View.OnClickListener(){
		    		public void onClick(View v){
		    				// Cancels any request in flight and drops the downloader before
		    				// closing the screen.
		    				if(downloader!=null) 
		    					{
			    							downloader.cancel();
		    					}
		     				downloader=null;
		    				finish();
		    		}
	    		}
	    	);

		
		// The store must exist before requestCatalog, since every callback reads it.
		store=new GameStore(MoreGames.this);
		
		
		if(ConnectivityUtil.isWifiConnected(MoreGames.this) || ConnectivityUtil.isMobileConnected(MoreGames.this))
		{
			downloader.requestCatalog("1", this);
		}else
		{
            store.loadLocal();
		}
		
		games=store.games;
		
		gameAdapter = new GamesAdapter(this, R.layout.mggitem, games); 
       
        GridView gv = (GridView) findViewById(R.id.gridView1); 
        gv.setAdapter(gameAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// Opens the tapped item's link with ACTION_VIEW; a failure, for example when no app
        	// handles the link, is only logged.
        	public void onItemClick(AdapterView parent, View v, int nPosition, long id) { 
        		try {
					startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( games.get(nPosition).link )) );
		   		}catch(Exception e)
		   		{
		   			Log.e("ERR", "Briscola");
		   		}       
         }});

		
    }

	/**
	 * Stopping cancels and drops the downloader; only onCreate creates a new one, so an activity
	 * that is stopped and restarted makes no further requests.
	 */
	public void onStop() 
	{
		if(downloader!=null) 
		{
			downloader.cancel();
			downloader=null;
		}
		super.onStop();
	}
    
	/**
	 * Opens a fixed package's store page through a market URI; if that fails, the error is only
	 * logged. The two methods below work the same way.
	 */
	public void openBriscolaPage()
	{
		try {
				startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=net.garvilia.game.briscola" )) );
	   		}catch(Exception e)
	   		{
	   			Log.e("ERR", "Briscola");
	   		}
	}
	
    public void openTressettePage()
	{
		try {
				startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=net.garvilia.game.tressette" )) );
	   		}catch(Exception e)
	   		{
	   			Log.e("ERR", "Tressette");
	   		}
	}
    public void openScopaPage()
	{
		try {
				startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=net.garvilia.game.scopa" )) );
	   		}catch(Exception e)
	   		{
	   			Log.e("ERR", "Scopa");
	   		}
	}
}
