/*
 * Shows one achievement's icon, title and description, all read from the same AchievementManager2
 * entry, with texts in Italian or English following Briscola.isItalian. setAchievementId must be
 * called before the dialog is shown, because onCreate reads m_achiId, which otherwise stays -1.
 */
package net.garvilia.game.briscola;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AchievementManager2;

public class AchievementDialog extends Dialog {
	
	/**
	 * Index passed to AchievementManager2.get for every lookup in onCreate; it is -1 until
	 * setAchievementId is called.
	 */
	public int m_achiId=-1;
	
	static public Context appContext = null;

	public AchievementDialog(Context context) {
		super(context);
		appContext = context;
	}
	
	public void setAchievementId(int achiId)
	{
		m_achiId=achiId;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.achievement);
		
		// The drawable name is "ac" plus the id, e.g. 1007 gives "ac1007"; getIdentifier returns
		// 0 when no such drawable exists.
		int resID = appContext.getResources().getIdentifier("ac"+AchievementManager2.getInstance().get(m_achiId).achievementId, "drawable",appContext.getPackageName());
		
		ImageView achilogo=(ImageView)findViewById(R.id.achilogo_img);
		achilogo.setImageResource(resID);

		TextView achiname = (TextView)findViewById(R.id.achiname_text);
		// The title and the description choose their language from the same flag, so the two texts
		// always match in language.
		if(Briscola.isItalian)
			achiname.setText(AchievementManager2.getInstance().get(m_achiId).italianTitle);
		else
			achiname.setText(AchievementManager2.getInstance().get(m_achiId).englishTitle);
			
		TextView achidesc=(TextView)findViewById(R.id.achidesc_text);
		if(Briscola.isItalian)
			achidesc.setText(AchievementManager2.getInstance().get(m_achiId).italianDescription);
		else
			achidesc.setText(AchievementManager2.getInstance().get(m_achiId).englishDescription);
	}

}
