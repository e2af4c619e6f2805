/*
 * Callbacks for a specialist list: items or groups added or removed, and single or double clicks
 * on an item.
 */
package cn.talvoria.netcall.consultant.ui;

public interface SpecialistListListener {
	public void contactItemAdded(SpecialistItem item);
	
	public void contactItemRemoved(SpecialistItem item);
	
	public void contactGroupAdded(SpecialistGroup group);
	
	public void contactGroupRemoved(SpecialistGroup group);
	
	public void contactItemClicked(SpecialistItem item);
	
	public void contactItemDoubleClicked(SpecialistItem item);
}
