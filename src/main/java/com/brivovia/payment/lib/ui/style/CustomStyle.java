/*
 * Builds background, border and state-selector drawables in code, plus a spinning animation. The
 * layered backgrounds rely on LayerDrawable nesting each layer inside the padding of the layers
 * before it. The mirror check in UIStyle decides which side getLayerDrawableBg reserves.
 */
package com.brivovia.payment.lib.ui.style;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;

public class CustomStyle {
	
	/**
	 * Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so eight
	 * equal values round every corner alike.
	 */
	public static ShapeDrawable getRoundConnerBg(int color, int conner){
		//构造一个圆角矩形的形状  
        float[] outerR = new float[] {conner, conner, conner, conner, conner, conner, conner, conner};//四个角的圆角半径  
        
        //圆角矩形的形状   
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);  
          
        //使用上面的圆角矩形形状，构造一个ShapeDrawable  
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);  
          
        drawable.getPaint().setColor(color);//设置要填充的颜色  
        drawable.getPaint().setStyle(Paint.Style.FILL);//使用填充风格  
          
        return drawable;
	}
	
	public static ShapeDrawable getFooterBarBg(int color, int conner){
		//构造一个圆角矩形的形状  
        float[] outerR = new float[] {0, 0, 0, 0, conner, conner, conner, conner};//仅下方两个角为圆角  
        
        //圆角矩形的形状   
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);  
          
        //使用上面的圆角矩形形状，构造一个ShapeDrawable  
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);  
          
        drawable.getPaint().setColor(color);//设置要填充的颜色  
        drawable.getPaint().setStyle(Paint.Style.FILL);//使用填充风格  
          
        return drawable;
	}
	
	/**
	 * The gray layer's one-pixel bottom padding insets the white layer above it, which leaves a
	 * one-pixel gray line along the bottom edge.
	 */
	public static LayerDrawable getMenuItemBg(){
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(0xffcfcfcf);
		drawable.setPadding(0, 0, 0, 1);
		
		ShapeDrawable bg = new ShapeDrawable(new RectShape());
		bg.getPaint().setColor(Colors.whiteColor);
		
		return new LayerDrawable(new Drawable[]{drawable, bg});
	}
	
	public static LayerDrawable getLayerDrawableBg(Drawable topLeft, Drawable bottomRight, int w, int h){
		ArrayList<Drawable> drawableList=new ArrayList<Drawable>();
		
		ShapeDrawable content=new ShapeDrawable(new RectShape());
		content.getPaint().setColor(0x00000000);
		// With w=320 and h=80, top is 30 and padding is 10, so the content insets are 260 left, 30
		// top, 20 right and 30 bottom. bottomRight, drawn after it, lands in a 40 by 20 box near
		// the right edge, or near the left when mirrored, plus any padding of topLeft.
		int top = h*3/8;
		int padding = w/32;
		if(!UIStyle.isMirrorStyle())
			content.setPadding(w-padding*6, top, padding*2, top);
		else
			content.setPadding(padding*2, top, w-padding*6, top);
		
		if(topLeft != null){
			drawableList.add(topLeft);
		}
		
		drawableList.add(content);
		
		if(bottomRight != null){
			drawableList.add(bottomRight);
		}
		
		// Null drawables are left out, so there are one to three layers, and the transparent
		// content layer is always present.
		return new LayerDrawable(drawableList.toArray(new Drawable[drawableList.size()]));
	}
	
	public static LayerDrawable getMenuItemSelectedBg(){
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(0xffcfcfcf);
		drawable.setPadding(0, 0, 0, 1);
		
		ShapeDrawable bg = new ShapeDrawable(new RectShape());
		bg.getPaint().setColor(Colors.footerBarBgColor);
		
		return new LayerDrawable(new Drawable[]{drawable, bg});
	}
	
	/**
	 * Stroke width and corner radius are in pixels.
	 */
	public static GradientDrawable rectBorderBg(int bg_color, int border_color, int border_width, int radius){  
		GradientDrawable myGrad = new GradientDrawable();
		myGrad.setColor(bg_color);
		myGrad.setStroke(border_width, border_color);
		myGrad.setCornerRadius(radius);
		return myGrad;
	}
	
	/**
	 * StateListDrawable uses the first entry whose states all match, so order matters: focused or
	 * pressed shows selected, and the empty set at the end catches every other state with normal.
	 */
	public static StateListDrawable selectorDrawable(Drawable normal, Drawable selected){
		StateListDrawable bg = new StateListDrawable();

		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, selected);
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, selected);
		bg.addState(new int[] { android.R.attr.state_focused }, selected);
		bg.addState(new int[] { android.R.attr.state_pressed }, selected);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);
		return bg;
	}
	
	public static void setRotateAnmitation(View view){
		// Clearing first drops any animation already on the view before the new one starts.
		view.clearAnimation();
		
		// Going from 359 to 0 degrees around the view's center turns it counterclockwise; the
		// linear interpolator keeps the speed even across each one-second turn, which repeats
		// without end.
		RotateAnimation rotate = new RotateAnimation(359, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		view.setAnimation(rotate);
		view.startAnimation(rotate);
	}
}
