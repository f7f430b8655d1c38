/*
 * Builds the student main menu as a grid of icon titles, each with an optional hidden panel of
 * sub-items, and opens MainActivity for the chosen function when it is permitted. onCreate fills
 * mapStatus with nine top-level entries and four sub-item maps, then calls syncdata and init in
 * that order. syncdata asks the server for this session's permissions and stores them in the
 * "eauser" preferences. init lays out the grid and attaches listeners. isAllowIn later reads those
 * stored permissions whenever an item is tapped. The outer fields rel, txt and clickPosition are
 * shared by all TxtClick listeners, so that only one panel is treated as the open one.
 */
package com.example.ahnuea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.JsonParser;
import com.example.util.NetWorkStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*主菜单Activity类
 * */

@SuppressLint("UseSparseArrays")
public class MenuActivity extends Activity {

	/*
	 * 控制数据源Map
	 * mapStatus:目前菜单状态Map
	 * mapStatus.get(int)	|key||-------------------|val|	|icon|title|isfather|func|
	 * 
	 * icon:图标
	 * title:标题
	 * isfather:是否是父类,boolean类型，true表示是父类
	 * func:当前类方法名，并且功能不一样THEN用到该变量
	 * 
	 * 
	 * pub:声明二级目录数据集合的盛器
	 * wxsk,wsbm,xxcx,kbcx.....:netmenudata网上选课,(网上报名)菜单下面二级目录
	 * */
	private HashMap<Integer,Object[]> mapStatus = new HashMap<Integer,Object[]>();
	/**
	 * Scratch reference that init points at whichever sub-item map belongs to the entry it is
	 * currently laying out.
	 */
	private HashMap<Integer,Object[]> pub = new HashMap<Integer,Object[]>();
	private HashMap<Integer,Object[]> wsxk = new HashMap<Integer,Object[]>();
	private HashMap<Integer,Object[]> wsbm = new HashMap<Integer,Object[]>();
	private HashMap<Integer,Object[]> xxcx = new HashMap<Integer,Object[]>();
	private HashMap<Integer,Object[]> kbcx = new HashMap<Integer,Object[]>();
	private SharedPreferences sp;
	private ScrollView scrollView;
	private LayoutInflater inflate;
	private TableLayout page_view;                  //菜单总的容器
	private NetWorkStatus nws;
	
	//定义总的分布列数
	private int COL = 3;
	/**
	 * -1, passed as the layout width of rows and panels. In Android layout params this value means
	 * match/fill parent.
	 */
	private final int FP = -1;
	//定义子项存在的容器
	private TableLayout rel = null;
	//定义点击的菜单标题对象
	private TextView txt = null;
	//定义上一次点击事件的位置
	private int clickPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainmenu);
		sp = getSharedPreferences("eauser", MODE_PRIVATE);
		nws = NetWorkStatus.instance;
		/*
		 * 按照写入顺序初始化menudata
		 * 1、图标id(默认展开图标)
		 * 2、图标名称
		 * 3、boolean类型值isfather，是否为父类
		 * 4、方法名称标示
		 * */
		mapStatus.put( 0, new Object[] {R.drawable.wsxk,"网上选课",true,"wsxk"} );                    //网上选课
		// Keys must run 0..size-1 without gaps, because init fetches entries by a running counter
		// and by the position stored in each listener.
		mapStatus.put( 1, new Object[] {R.drawable.wsbm,"网上报名",true,"wsbm"} );         			  //网上报名
		mapStatus.put( 2, new Object[] {R.drawable.xxcx,"信息查询",true,"xxcx"} );                    //信息查询
		mapStatus.put( 3, new Object[] {R.drawable.kbcx,"课表查询",true,"kbcx"} );                    //课表查询
		mapStatus.put( 4, new Object[] {R.drawable.jxpj,"教学评价",false,"jxpj" } );                    //教学评价
		mapStatus.put( 5, new Object[] {R.drawable.xkcx,"选课查询",false,"xkcx" } );              		  //选课查询
		mapStatus.put( 6, new Object[] {R.drawable.cjcx,"成绩查询",false,"cjcx" } );                    //成绩查询
		mapStatus.put( 7, new Object[] {R.drawable.jscx,"教室查询",false,"jscx" } );                    //教室查询
		mapStatus.put( 8, new Object[] {R.drawable.grxx,"个人信息",false,"grxx" } );                  //个人信息
		
		/*   初始化二级目录数据
		 *  			netmenu=	|key||---------------|val|	|title|method|
		 *  1、key: 根据加入的顺序而定
		 *  2、title:标题
		 *  3、method:方法
		 * */
		wsxk.put(0,new Object[]{"校选课","xxk"});
		// Keys must also run from 0 without gaps; init reads them with a counter k. The second
		// element is the mType passed to isAllowIn and on to MainActivity.
		wsxk.put(1,new Object[]{"院选课","yxk"});
		wsxk.put(2,new Object[]{"必选课","bxk"});
		wsxk.put(3,new Object[]{"跨专业选课","kzyxk"});
		wsxk.put(4,new Object[]{"重修选课","cxxk"});
		wsxk.put(5,new Object[]{"板块选课","bkxk"});
		wsxk.put(6,new Object[]{"已选课程","yxkc"});
		
		
		wsbm.put(0,new Object[]{"普通话报名","pth"});
		wsbm.put(1,new Object[]{"辅修报名","fx"});
		wsbm.put(2,new Object[]{"转专业报名","zzy"});
		wsbm.put(3,new Object[]{"其他报名","qt"});
		
		
		xxcx.put(0,new Object[]{"培养方案","pyfa"});
		xxcx.put(1,new Object[]{"考试查询","kscx"});
		xxcx.put(2,new Object[]{"重考确认","ckqr"});
		
		
		kbcx.put(0,new Object[]{"课表查询","kbcx"});
		kbcx.put(1,new Object[]{"推荐课表","tjkb"});
		
		scrollView = this.findViewById(R.id.scrollview);
		inflate = LayoutInflater.from(this);
		//修改网上选课,网上报名权限
		syncdata();
		init();
	}
	
	public void syncdata(){
		//加载菜单
				JsonParser jp = JsonParser.instance;
				String requesturl = sp.getString("homeurl", null);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("requesttype", "maindata"));
				params.add(new BasicNameValuePair("sessionid", sp.getString("sessionid", null)));
				// Posts requesttype=maindata and the stored sessionid to the stored homeurl. When
				// json is null or success is not "success", nothing is written, and the flags from
				// an earlier sync stay in effect.
				JSONObject json = jp.getJSONFromUrl(requesturl,params,null);
				try {
					 if(json != null && json.get("success").equals("success")){
						      JSONObject infocode = (JSONObject) json.get("infocode");
						      JSONObject cxxminfo = (JSONObject) json.get("cxxminfo");
						      JSONObject bmxminfo = (JSONObject) json.get("bmxminfo");
							  
							  // sfwcpj gates every item except jxpj in isAllowIn; the value "0"
							  // blocks them all.
							  String sfwcpj = json.get("sfwcpj").toString();
							  String sfyxxxk = infocode.getString("SFYXXXK");
							  String sfyxyxk = infocode.getString("SFYXYXK");
							  // Server key names differ from the preference keys they are stored
							  // under: SFKFKZYYX becomes kzyxk, SFYXCXXK becomes cxk, and bkqr
							  // becomes ckqr.
							  String sfyxkzyxk = infocode.getString("SFKFKZYYX");
							  String sfyxbxk = infocode.getString("SFYXBXK");
							  String sfyxbkxk = infocode.getString("SFYXBKXK");
							  String sfyxcxxk = infocode.getString("SFYXCXXK");
							  String sfyxpth = infocode.getString("SFYXPTH");
							  Boolean fx = bmxminfo.getBoolean("fx");
							  Boolean zzy = bmxminfo.getBoolean("zzy");
							  
							  //考试查询权限、重考查询权限、学生课表查询权限、个人课表生成权限、推荐课表权限
							  //教室查询权限、培养方案查询权限、成绩查询权限
							  Boolean tjkb = cxxminfo.getBoolean("tjkb");
							  Boolean kbcx = cxxminfo.getBoolean("kbcx");
							  Boolean cjcx = cxxminfo.getBoolean("cjcx");
							  Boolean pyfa = cxxminfo.getBoolean("pyfa");
							  Boolean jscx = cxxminfo.getBoolean("jscx");
							  Boolean xkcx = cxxminfo.getBoolean("xkcx");
							  Boolean kscx = cxxminfo.getBoolean("kscx");
							  Boolean ckqr = cxxminfo.getBoolean("bkqr");
							  
							  SharedPreferences.Editor editor = sp.edit();
							  
							  //选课管理
							  editor.putString("xxk", sfyxxxk);
							  editor.putString("yxk", sfyxyxk);
							  editor.putString("bxk", sfyxbxk);
							  editor.putString("kzyxk", sfyxkzyxk);
							  editor.putString("bkxk", sfyxbkxk);
							  editor.putString("cxk", sfyxcxxk);
							  editor.putString("pth", sfyxpth);
							  editor.putString("sfwcpj", sfwcpj);
							  
							  //报名管理
							  editor.putBoolean("fx", fx);
							  editor.putBoolean("zzy", zzy);
							  //查询管理
							  editor.putBoolean("tjkb", tjkb);
							  editor.putBoolean("kbcx", kbcx);
							  editor.putBoolean("cjcx", cjcx);
							  editor.putBoolean("pyfa", pyfa);
							  editor.putBoolean("jscx", jscx);
							  editor.putBoolean("xkcx", xkcx);
							  editor.putBoolean("kscx", kscx);
							  editor.putBoolean("ckqr", ckqr);
							  // commit writes synchronously, so the flags are in place before init
							  // attaches any listener.
							  editor.commit();
						          
					 }
				 } catch (JSONException e) {
					 // If any expected key is missing, nothing is committed, because commit comes
					 // after all of the reads.
					 Toast.makeText(MenuActivity.this, "数据获取或解析发生异常", Toast.LENGTH_SHORT).show();
				 }
	}
		
	/*  初始化菜单详细数据
	 *  1、定义总的layout
	 *  	创建TableLayout，
	 *  
	 *  2、初始化菜单Holder
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void init(){
		page_view=new TableLayout(this);
		page_view.setStretchAllColumns(true);
		
		//根据列数确定行数
		int status_obj = 0;
		int _length = mapStatus.size();
		// Rows are rounded up. With 9 entries and COL 3, ROW is 3 and remainder 0. With 10
		// entries, ROW would be 4 and the last row would hold 1 title.
		int ROW = mapStatus.size()/COL;
		boolean AF = false;
		int remainder = _length%COL;
		if(remainder != 0)
		{
			ROW = ROW+1;
			AF = true;
		}
		for(int row=0;row<ROW;row++){
			//加入总的TagID
			
			int titleTag = 100 + status_obj;
			
			
			//创建行
			TableRow tableRow=new TableRow(MenuActivity.this);
			
			//定义总的列数，不足部分以剩余为准
			int zcol = COL;
			if(AF&&row==ROW-1)
			{				
				zcol = remainder;
			}
			
			/*
			 * 加入行容器
			 * 1、new 行实体.
			 * 2、并且为自定义row创建属相查LayoutParms(LayoutParms.FILL_PARMENT,LayoutParms.WRAP_CONTENT)
			 * 3、加入实体
			 * page_view.addView(E,new LayoutParams(LayoutParms.FILL_PARMENT,LayoutParms.WRAP_CONTENT))
			 * */
			page_view.addView(tableRow,new TableLayout.LayoutParams(FP,TableLayout.LayoutParams.WRAP_CONTENT));
			for(int i=0;i<zcol;i++){
				View myview = inflate.inflate(R.layout.activity_detailmenu, null);
				final TextView txt = myview.findViewById(R.id.title);
				Object _val[] = mapStatus.get(status_obj);
				txt.setText(_val[1].toString());
				txt.setTag(titleTag);
				// Entries marked as parents toggle their sub-item panel. The other entries open
				// their function directly through the permission check.
				if((Boolean)_val[2]){
					txt.setOnClickListener(new TxtClick(status_obj,txt));
				}else{
					txt.setOnClickListener(new TxtDetail(_val[3].toString(),this));
				}
				txt.setCompoundDrawablesWithIntrinsicBounds(0,Integer.parseInt(_val[0].toString()),0,0);
							
				final TableLayout relative = new TableLayout(this);
				relative.setVisibility(View.GONE);
				relative.setBackgroundColor(getResources().getColor(R.color.ah));
				relative.setStretchAllColumns(true);
				
				//根据功能名选择二级菜单数据
				if(_val[3].toString()=="wsxk"){
					pub = wsxk;
				}else if(_val[3].toString()=="wsbm"){
					pub = wsbm;
				}else if(_val[3].toString()=="xxcx"){
					pub = xxcx;
				}else if(_val[3].toString()=="kbcx"){
					pub = kbcx;
				}else{
					pub = new HashMap<Integer,Object[]>();
				}
				int LENGTH = pub.size();
				int pCol = 3; 
				// Panel rows are rounded up the same way. wsxk has 7 items, so pRow is 2 plus 1
				// for the remainder, and its rows hold 3, 3 and 1 items.
				int pRow = LENGTH/pCol;
				int fixRow = LENGTH%pCol;
				if( fixRow != 0)
				{
					pRow +=1 ;
				}
				
				
				for(int threeMenu=0,k=0;threeMenu<pRow;threeMenu++)
				{
					TableRow pTableRow = new TableRow(MenuActivity.this);
					pTableRow.setPadding(0, 20, 0, 20);					
					for(int z=0;z<pCol;z++){
						
						// k runs across all panel rows and stops adding cells once every item is
						// placed, so the last row may be short.
						if(k<pub.size()){
							Object Vald[] = pub.get(k);
							TextView dv = new TextView(this);
							dv.setText(Vald[0].toString());
							dv.setOnClickListener(new TxtDetail(Vald[1].toString(),this));
							dv.setTextColor(Color.WHITE);
							dv.setTextSize(16);
							dv.setGravity(Gravity.CENTER);
							pTableRow.addView(dv);	
							k++;
						}
					}
					relative.addView(pTableRow);
				}
				// Integer tag equal to the entry position; TxtClick finds the panel with
				// findViewWithTag(mPosition).
				relative.setTag(status_obj);
				page_view.addView(relative,new TableLayout.LayoutParams(FP,TableLayout.LayoutParams.WRAP_CONTENT));
				tableRow.addView(myview);
					
				
				status_obj+=1;
				}
			}
		scrollView.addView(page_view);
	}
	
	/*  判断当前功能是否允许进入
	 *  未完成教学评价时只允许进入教学评价
	 * */
	private Boolean isAllowIn(String mType){
		Boolean flag = false;
		// A type passes the first check if evaluation is done (sfwcpj is not "0") or if it is jxpj
		// itself. It then needs its own stored flag, and any type not listed stays false. For
		// example, cxxk reads the same "cxk" key that syncdata filled from SFYXCXXK.
		if(!sp.getString("sfwcpj", "0").toString().equals("0")||mType=="jxpj"){
			if(mType=="xxk"){
				flag = (sp.getString("xxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="yxk"){
				flag = (sp.getString("yxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="bxk"){
				flag = (sp.getString("bxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="kzyxk"){
				flag = (sp.getString("kzyxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="bkxk"){
				flag = (sp.getString("bkxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="cxk"){
				flag = (sp.getString("cxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="pth"){
				flag = (sp.getString("pth", "0").toString().equals("1")) ? true : false;
			}else if(mType=="cxxk"){
				flag = (sp.getString("cxk", "0").toString().equals("1")) ? true : false;
			}else if(mType=="tjkb"){
				flag = sp.getBoolean("tjkb", false);
			}else if(mType=="kbcx"){
				flag = sp.getBoolean("kbcx", false);
			}else if(mType=="cjcx"){
				flag = sp.getBoolean("cjcx", false);
			}else if(mType=="pyfa"){
				flag = sp.getBoolean("pyfa", false);
			}else if(mType=="jscx"){
				flag = sp.getBoolean("jscx", false);
			}else if(mType=="xkcx"){
				flag = sp.getBoolean("xkcx", false);
			}else if(mType=="kscx"){
				flag = sp.getBoolean("kscx", false);
			}else if(mType=="ckqr"){
				flag = sp.getBoolean("ckqr", false);
			}else if(mType=="fx"){
				flag = sp.getBoolean("fx", false);
			}else if(mType=="zzy"){
				flag = sp.getBoolean("zzy", false);
			}else if(mType=="jxpj"){
				flag = true;
			}else if(mType=="grxx"){
				flag = true;
			}else if(mType=="yxkc"){
				flag = true;
			}else if(mType=="qt"){
				flag = true;
			}
		}else{
			// The toast appears only for this evaluation block. A type refused by its own flag
			// gets the caller's message instead.
			flag = false;
			Toast.makeText(this, "请完成教学评价", Toast.LENGTH_SHORT).show();
		}
		
		
		return flag;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bottom_menu_a, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
	    case R.id.menuaccount:
	        Logout();
	        break;
	    default:
	        break;
	    }
	    return true;
	}
	
	private void Logout()
	{
		
		Boolean logincheck = sp.getBoolean("auto_login", false);
		// Preferences are cleared and login reopened only when auto_login is stored true;
		// otherwise this item does nothing.
		if(logincheck)
		{
			sp.edit().clear().commit();
			Intent intent = new Intent(MenuActivity.this,LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		
	}
	
	/**
	 * Toggles the sub-item panel of one parent entry and swaps the lower arrow drawable on its
	 * title. mPosition is both the mapStatus key and the panel tag.
	 */
	class TxtClick implements OnClickListener{
		private int mPosition;
		private int mIcon,mIcon_old;
		private TextView mTxtView;
		public TxtClick(int position,TextView txtView){
			this.mPosition = position;
			this.mTxtView = txtView;
		}
		
		@Override
		public void onClick(View v) {
			
			System.out.println("上一次点击位置："+clickPosition);
			System.out.println("当前点击位置："+mPosition);

			Object val[] = mapStatus.get(mPosition);
			mIcon=Integer.parseInt(val[0].toString());
			// Before any click, clickPosition is -1, so the entry's own icon is used in place of
			// the previous one.
			Object val1[] = mapStatus.get(clickPosition!=-1? clickPosition : mPosition);
			mIcon_old=Integer.parseInt(val1[0].toString());
			
			
			// Walkthrough: the first tap on entry 0 shows panel 0. A second tap hides it, and a
			// third shows it again. Tapping entry 2 while panel 0 is open hides 0, then the block
			// below opens 2 and makes it the tracked panel.
			if(rel==null){
					rel = page_view.findViewWithTag(mPosition);
					rel.setVisibility(View.VISIBLE);
					txt = mTxtView;
					txt.setCompoundDrawablesWithIntrinsicBounds(0, mIcon_old, 0, R.drawable.xmy_secene_trigon);
			}else
			{
				   if(rel.getVisibility()==View.VISIBLE){
					   rel.setVisibility(View.GONE);
					   txt.setCompoundDrawablesWithIntrinsicBounds(0, mIcon_old, 0, R.drawable.xmy_secene_trigon1);
				   }else if(rel.getVisibility()==View.GONE&&clickPosition==mPosition)
				   {
					   rel.setVisibility(View.VISIBLE);
					   txt.setCompoundDrawablesWithIntrinsicBounds(0, mIcon, 0, R.drawable.xmy_secene_trigon);
				   }
				   // Moving to another entry always opens that entry's panel, whatever state the
				   // previous one was left in.
				   if(clickPosition!=mPosition)
				   {
						   rel = page_view.findViewWithTag(mPosition);
						   rel.setVisibility(View.VISIBLE);
						   txt = mTxtView;
						   txt.setCompoundDrawablesWithIntrinsicBounds(0, mIcon, 0, R.drawable.xmy_secene_trigon);
				   }
			}
			// Recorded after the checks above, so the next tap compares against this one.
			clickPosition = mPosition;
		}
		
	}
	
	/**
	 * Prints the function name of the top-level entry at the given position.
	 */
	class TxtDetailClick implements OnClickListener{
	      private int mPosition;
	      public TxtDetailClick(int position){
		    this.mPosition = position;
	      }
	      @Override
	      public void onClick(View v) {
		    Object val[] = mapStatus.get(mPosition);
		    System.out.println("我是：" + val[3].toString());
	      }
	}
	
	/**
	 * Opens MainActivity with mType set to the item's function name, but only when the network
	 * check and isAllowIn both pass.
	 */
	class TxtDetail implements OnClickListener{
		   private String mType;
		   private Context mCon;
		   public TxtDetail(String type,Context context){
			   mType = type;
			   mCon = context;
		   }
		@Override
		public void onClick(View v) {
			if(nws.netstatus(true)){
				if(isAllowIn(mType)){
					// 都符合方可继续
					Intent mainActivity=new Intent(MenuActivity.this,MainActivity.class);
					mainActivity.putExtra("mType", mType);
					MenuActivity.this.startActivity(mainActivity);
				}else{
					Toast.makeText(mCon, "对不起,该功能当前不允许使用", Toast.LENGTH_SHORT).show();
				}
			}
		}		
	}
}
