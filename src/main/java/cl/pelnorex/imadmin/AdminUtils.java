package cl.pelnorex.imadmin;

import cl.pelnorex.desktopfx.core.DesktopTask;
import cl.pelnorex.desktopfx.core.DesktopUser;
import cl.pelnorex.imadmin.i18n.I18n;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;

/**
 * Miscellaneous static administration utility methods for internal use by the <code>IMAdmin</code> component classes.
 *
 */
public final class AdminUtils {
	
	/**
	 * Indicates if the current user has all the access level privileges required to administer the IM server.
	 * @param task - the {@link DesktopTask task} whose user is checked.
	 * @return <code>true</code> if the current user has all the access level privileges required to administer the IM server, <code>false</code> otherwise.
	 */
	public static boolean hasAdminAccess(DesktopTask task) {
		
		// Any failure, including a null task or user, means no admin access rather than an
		// exception.
		try {
			DesktopUser user = task.getUser();
			// Any one condition suffices: profile code 0, privilege 1, or either named capacity
			// being present.
			return user.getProfileCode() == 0
			|| user.hasPrivilege(1)
			|| user.getCapacity("SYSTEM_ADMIN") != null
			|| user.getCapacity("IM_ADMIN") != null;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * The same pattern parses server dates and formats table cells. Values have whole-second
	 * precision, and text with fractional seconds fails to parse.
	 */
	private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Parses the specified string as the creation date of an IM user, session or file.
	 * @param value the creation date string, not <code>null</code>.
	 * @return the parsed date, not <code>null</code>.
	 * @throws IllegalArgumentException if the string is not a valid creation date.
	 */
	public static LocalDateTime parseCreated(String value) {
		try {
			return LocalDateTime.parse(value, dateFormatter);
		} catch (Throwable e) {
			// Every parse failure, including a null value, is rethrown as IllegalArgumentException
			// with the cause kept.
			throw new IllegalArgumentException(I18n.translate("InvalidCreationDate", value), e);
		}
	}
	
	/**
	 * Creates a table cell for a datetime property.
	 * @param <T> the list item type.
	 * @param alignment the horizontal alignment of the cell text, not <code>null</code>.
	 * @return the datetime cell, not <code>null</code>.
	 */
	public static <T> TableCell<T, LocalDateTime> createDateCell(Pos alignment) {
		TableCell<T, LocalDateTime> cell = new TableCell<T, LocalDateTime>() {
			@Override
			protected final void updateItem(LocalDateTime item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused across rows, so text must be cleared for empty rows and null
				// values.
				if (empty || item == null) this.setText(null);
				else this.setText(AdminUtils.dateFormatter.format(item));
				this.setGraphic(null);
			}
		};
		cell.setAlignment(alignment);
		return cell;
	}
	
}
