/*
 * Callbacks a SpecialistGroup sends, in registration order, to each registered listener for row
 * clicks and for popup triggers on its rows or title.
 */
package cn.talvoria.netcall.consultant.ui;

import java.awt.event.MouseEvent;
import java.util.Collection;

public interface SpecialistGroupListener {
	
	public void contactItemAdded(SpecialistItem item);
	
	public void contactItemRemoved(SpecialistItem item);
	
	public void contactItemDoubleClicked(SpecialistItem item);
	
	public void contactItemClicked(SpecialistItem item);
	
	public void showPopup(MouseEvent e, SpecialistItem item);
	
	/**
	 * Used when more than one user is selected as the popup trigger fires.
	 */
	public void showPopup(MouseEvent e, Collection<SpecialistItem> items);
	
	public void contactGroupPopup(MouseEvent e, SpecialistGroup group);
}
