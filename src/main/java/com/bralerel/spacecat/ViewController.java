/*
 * Keeps a stack of views inside one container, with index 0 as the top, and switches which one is
 * shown. setTopView moves the new view to the top and then removes the old one, sets it GONE or
 * just leaves it under the new one; removeTopView and goBack both go to the second entry. Each
 * switch calls the remove, hide and show hooks of the play or info screen when the view matches.
 */
package com.bralerel.spacecat;

import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ViewController {
	public static ArrayList<View> viewStack = new ArrayList<View>();
	public static View currentView;
	public static ViewGroup mainView;

	public synchronized static void setTopView(View newView, boolean removeOld, boolean goneOld) {
        // Choosing the current view again does nothing, so no hooks fire.
        if(currentView != newView) {
        	FlurryAgent.onPageView();
        	// Taking the view out first keeps it from being added twice to the container or the
        	// stack.
        	if(viewStack.remove(newView)) mainView.removeView(newView);
            mainView.addView(newView);
            
    		viewStack.add(0, newView);
            newView.setVisibility(View.VISIBLE);
            newView.bringToFront();
            newView.requestFocus();
            
            // Removal drops the old view from both container and stack; the other two branches
            // keep it in the stack under the new one.
            if(removeOld) {
                mainView.removeView(currentView);
                viewStack.remove(currentView);
                onViewRemoved(currentView);
            } else if(goneOld) {
                currentView.setVisibility(View.GONE);
                onViewHide(currentView);
            } else {
                onViewHide(currentView);
            }
            
            currentView = newView;
            onViewShow(currentView);
        }
    }
    
    
    public synchronized static void removeTopView() {
        setTopView(getSecondView(), true, false);
    }
    

    // null for no more
    public synchronized static View getSecondView() {
        if(viewStack.size() < 2) return null;
        return viewStack.get(1);
    }
    

    public synchronized static boolean goBack() {
        View secondView = getSecondView();
        if(secondView != null) {
            // With removeOld set, the goneOld flag is never reached, so the old top view is
            // removed, not hidden.
            setTopView(secondView, true, true);
            return true;
        }
        
        return false;
    }
    
	
    public static void onViewRemoved(View view) {
    	if(view == PlayController.instance.view) {
    		PlayController.instance.onViewRemoved();
    	} else if(view == MainActivity.infoController.getView()) {
    		MainActivity.infoController.onViewRemoved();
		}
    }
    
    
    public static void onViewHide(View view) {
    	if(view == PlayController.instance.view) {
    		PlayController.instance.onViewHide();
    	} else if(view == MainActivity.infoController.getView()) {
    		MainActivity.infoController.onViewHide();
		}
    }
    
    
    public static void onViewShow(View view) {
    	if(view == PlayController.instance.view) {
    		PlayController.instance.onViewShow();
    	} else if(view == MainActivity.infoController.getView()) {
    		MainActivity.infoController.onViewShow();
		}
    }
}
