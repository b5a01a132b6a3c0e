package R;

import S.Shape;

public class ShapeProtectionAttributes
		extends BI.AttributeSet
		implements ShapeProtection {

	/**
	 * Constructs a copy of the given protection attributes.
	 */
	protected ShapeProtectionAttributes(ShapeProtectionAttributes protection, BI.CopyContext parent) {
		super(protection, parent);
	}

	/**
	 * Constructs the protection attributes.
	 */
	public ShapeProtectionAttributes(O.CI_2 book, boolean hasClientTextbox) {
		super(book);
		// Fixed at construction, and again by copy. It decides which one of setHidden and
		// setLockText may be called.
		this.hasClientTextbox = hasClientTextbox;
	}

	public void init() {
		super.init();
	}

	/**
	 * creates a new instance of this class
	 *
	 * @param parent the parent for event propagation
	 */
	public BI.InstanceCopyable newInstance(BI.CopyContext parent) {
		return new ShapeProtectionAttributes(this, parent);
	}

	/**
	 * isHidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * isLocked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * isLockText
	 */
	public boolean isLockText() {
		return lockText;
	}

	/**
	 * setHidden
	 */
	public void setHidden(boolean hidden)
			throws BI.UnexpectedException {

		// hidden and lockText are mutually exclusive per instance: hidden is settable only without
		// a client textbox, and lockText only with one.
		if (hasClientTextbox) throw new BI.UnexpectedException();
		this.hidden = hidden;
		setDefineProp(eHidden, true);
	}

	/**
	 * setLocked
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		setDefineProp(eLocked, true);
	}

	/**
	 * setLockText
	 */
	public void setLockText(boolean lockText)
			throws BI.UnexpectedException {

		if (!hasClientTextbox) throw new BI.UnexpectedException();
		this.lockText = lockText;
		setDefineProp(eLockText, true);
	}

	public String toString() {
		return super.toString();
	}

	public void validateProperty(BI.PropertySet.EProperty prop)
			throws BI.UnexpectedException {
		// Rejects properties that belong to other property sets.
		if (!(prop instanceof ShapeProtection.EProperty))
			throw new BI.UnexpectedException();
	}

	Sheet sheet() {
		return owner().sheet;
	}

	/**
	 * Casting any other owner throws ClassCastException. A null owner gives null, and sheet() then
	 * throws.
	 */
	ShapeTextFormat owner() {
		// The owner must be a ShapeTextFormat.
		return (ShapeTextFormat) owner;
	}

	boolean protectedSheet() {
		// Read afresh on each call, so protecting the sheet later stops get, put and add.
		return sheet().isProtected();
	}

	/**
	 * sets the shape format for a given shape
	 *
	 * @param to_shape the shape to update
	 */
	public void get(Shape to_shape) {
		// On a protected sheet the shape is left unchanged. Only defined properties are written,
		// and lock text only to shapes that have a textbox.
		if (!protectedSheet()) {
			if (isDefineProp(eLocked))
				to_shape.m_cd.m_bLocked = locked;
			if (isDefineProp(eLockText) && to_shape.hasClientTextbox())
				to_shape.m_ct.textLocked = lockText;
		}
	}

	/**
	 * gets the shape format for a given shape
	 *
	 * @param from_shape the shape to read from
	 */
	public void put(Shape from_shape) {
		// locked is always captured; lockText is captured only from shapes with a textbox,
		// otherwise its earlier definition stands.
		if (!protectedSheet()) {
			setDefineProp(eLocked, true);
			locked = from_shape.m_cd.m_bLocked;
			if (from_shape.hasClientTextbox()) {
				setDefineProp(eLockText, true);
				lockText = from_shape.m_ct.textLocked;
			}
		}
	}

	/**
	 * adds to the shape format for a given shape
	 *
	 * @param addedTo the shape whose settings are merged in
	 */
	public void add(Shape addedTo) {
		// A property stays defined only while each merged shape agrees with the stored value. Once
		// one disagrees the flag is cleared and no later shape restores it.
		if (!protectedSheet()) {
			if (isDefineProp(eLocked))
				setDefineProp(eLocked, locked ==
						addedTo.m_cd.m_bLocked);
			// A shape without a textbox leaves eLockText as it was.
			if (addedTo.hasClientTextbox() && isDefineProp(eLockText))
				setDefineProp(eLockText, lockText ==
						addedTo.m_ct.textLocked);
		}
	}

	/**
	 * copy
	 */
	public void copy(BI.Copyable source, BI.CopyContext parent) {
		ShapeProtectionAttributes protection = (ShapeProtectionAttributes) source;
		hidden = protection.hidden;
		locked = protection.locked;
		lockText = protection.lockText;
		// hasClientTextbox is copied too, so the copy keeps the same setter restrictions.
		hasClientTextbox = protection.hasClientTextbox;
		super.copy(source, parent);
	}

	/**
	 * compare
	 */
	public int compare(BI.Copyable other, BI.CopyContext parent) {
		int diff;
		// A difference in the superclass part decides the result before the fields are looked at.
		if ((diff = super.compare(other, parent)) != 0)
			return diff;
		ShapeProtectionAttributes protection = (ShapeProtectionAttributes) other;
		// Any difference gives 1 and never a negative value, so this tests equality only, not
		// order.
		return locked == protection.locked &&
				hidden == protection.hidden &&
				lockText == protection.lockText &&
				hasClientTextbox ==
						protection.hasClientTextbox ? 0 : 1;
	}

	/**
	 * All three start false. locked is written to a shape only once it is defined.
	 */
	private boolean hidden;
	private boolean locked;
	private boolean lockText;
	private boolean hasClientTextbox;}
