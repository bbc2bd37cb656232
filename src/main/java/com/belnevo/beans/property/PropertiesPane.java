/*
 * Lists a bean's String, int and Color properties that have both a getter and a setter as rows of
 * a name-and-value table, and writes edits back through the setters. setBean() introspects the
 * bean and rebuilds the row list, which the inner table model reads on every call. The model
 * formats values for display and parses typed text back to the property's type. Each accepted edit
 * goes to the listeners added here, with superObject as the event source. propertyChange() redraws
 * the table when the bean changes elsewhere.
 */
package com.belnevo.beans.property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a bean's editable properties in a table of name and value. An edit is set on the bean
 * and sent to the listeners as a PropertyChangeEvent whose source is the super object.
 */
public class PropertiesPane extends JComponent implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Name", "Value" };

	/**
	 * Hears the bean edits only, not this component's own Swing property events.
	 */
	private PropertyChangeSupport editListeners = new PropertyChangeSupport(this);

	private Object bean;
	private Object superObject;
	/**
	 * Rows of the table, in the order Introspector returned them; the model reads this list live,
	 * so any change to it needs a fireTableDataChanged().
	 */
	private List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
	private PropertyTableModel model = new PropertyTableModel();
	private JTable table = new JTable(model);

	public PropertiesPane() {
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void setBean(Object bean) {
		this.bean = bean;
		properties.clear();

		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass());

			for (PropertyDescriptor property : info.getPropertyDescriptors()) {
				// Keeps only properties that can be both read and written and whose type parse()
				// can convert; hidden and expert ones are left out.
				if (property.getReadMethod() != null && property.getWriteMethod() != null && !property.isHidden() && !property.isExpert() && isEditable(property.getPropertyType())) {
					properties.add(property);
				}
			}
		} catch (IntrospectionException e) {
			// On failure the list stays empty and the table shows no rows.
			e.printStackTrace();
		}

		// Cancels an open editor first, so its text is not written into a row that now holds
		// another property.
		stopEditing();
		model.fireTableDataChanged();
	}

	public void setSuperObject(Object superObject) {
		this.superObject = superObject;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Only this one-argument form is redirected; listeners added by property name still get
		// the component's own Swing events.
		editListeners.addPropertyChangeListener(listener);
	}

	/**
	 * The bean changed elsewhere: shows its values again.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		stopEditing();
		model.fireTableDataChanged();
	}

	private void stopEditing() {
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
	}

	private static boolean isEditable(Class<?> type) {
		return type == String.class || type == int.class || type == Color.class;
	}

	private static String format(Object value) {
		if (value instanceof Color) {
			// Drops the alpha byte: Color.RED gives 0xFFFF0000 & 0xFFFFFF = 0xFF0000, shown as
			// #FF0000.
			return String.format("#%06X", ((Color) value).getRGB() & 0xFFFFFF);
		}

		return String.valueOf(value);
	}

	/**
	 * Throws NumberFormatException when the text does not convert to the type.
	 */
	private static Object parse(String text, Class<?> type) {
		if (type == int.class) {
			return Integer.valueOf(text.trim());
		}

		if (type == Color.class) {
			// Color.decode alone would take "#12345" or decimal text; the pattern demands a hash
			// and exactly six hex digits.
			if (!text.trim().matches("#[0-9A-Fa-f]{6}")) {
				throw new NumberFormatException(text);
			}

			return Color.decode(text.trim());
		}

		return text;
	}

	class PropertyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return properties.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			PropertyDescriptor property = properties.get(row);

			if (column == 0) {
				return property.getDisplayName();
			}

			try {
				// A getter that throws shows as an empty cell.
				return format(property.getReadMethod().invoke(bean));
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		/**
		 * A value that does not convert leaves the bean unchanged, and the old value shows again.
		 */
		@Override
		public void setValueAt(Object value, int row, int column) {
			PropertyDescriptor property = properties.get(row);

			try {
				// Parses before reading or writing, so bad text fails with the bean untouched.
				Object newValue = parse(String.valueOf(value), property.getPropertyType());
				Object oldValue = property.getReadMethod().invoke(bean);

				property.getWriteMethod().invoke(bean, newValue);
				// PropertyChangeSupport sends nothing when the old and new values are equal and
				// not null.
				editListeners.firePropertyChange(new PropertyChangeEvent(superObject, property.getName(), oldValue, newValue));
			} catch (Exception e) {
				// Any failure redraws the row from the bean, so the cell goes back to the stored
				// value.
				fireTableRowsUpdated(row, row);
			}
		}
	}
}
