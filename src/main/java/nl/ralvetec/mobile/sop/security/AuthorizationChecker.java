/*
 * Maps user roles to permission sets and picks the set for the signed-in user. Roles are
 * registered into a static map with addAuthority, which has to happen before any lookup returns
 * them. getAuthorityForThisUser reads the authenticated user's role id from the application and
 * compares it with three known roles.
 */
package nl.ralvetec.mobile.sop.security;

import java.util.HashMap;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.sop.enums.UserTypes;

public class AuthorizationChecker {

	public static class Authority {

		public boolean canEdit = false;
		public boolean canSave = false;
		public boolean canCopy = false;
		public boolean canDelete = false;
		public boolean canAdd = false;

		public Authority() {
		}

		/**
		 * canAdd stays false with this constructor.
		 */
		public Authority(boolean canEdit, boolean canSave, boolean canCopy,
				boolean canDelete) {
			this.canEdit = canEdit;
			this.canSave = canSave;
			this.canCopy = canCopy;
			this.canDelete = canDelete;
		}

		public Authority(boolean canEdit, boolean canSave, boolean canCopy,
				boolean canDelete, boolean canAdd) {
			this(canEdit, canSave, canCopy, canDelete);
			this.canAdd = canAdd;
		}

	}

	/**
	 * Shared across the process; adding the same role twice keeps only the later authority.
	 */
	public static HashMap<UserTypes, Authority> authorityStore = new HashMap<UserTypes, Authority>();

	public static void addAuthority(UserTypes userRole, Authority item) {
		authorityStore.put(userRole, item);
	}

	public static Authority getAuthority(UserTypes type) {
		// Returns null for a role that was never added.
		return authorityStore.get(type);
	}

	public static Authority getAuthorityForThisUser() {

		// Keeps this value when no user is signed in.
		int roleId = Integer.MIN_VALUE;

		if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
			roleId = T4CBaseApplication.getInstance().getAuthenticatedUser().Role.Id;
		}

		// All-false default, returned when the role id matches none of the three roles.
		Authority item = new Authority();

		// A matched role whose authority was never added replaces the default with null.
		if (UserTypes.FARM_MANAGER.getRoleId() == roleId) {
			item = AuthorizationChecker.getAuthority(UserTypes.FARM_MANAGER);
		} else if (UserTypes.BARN_RESPONSIBLE.getRoleId() == roleId) {
			item = AuthorizationChecker
					.getAuthority(UserTypes.BARN_RESPONSIBLE);
		} else if (UserTypes.FARM_HELPER.getRoleId() == roleId) {
			item = AuthorizationChecker.getAuthority(UserTypes.FARM_HELPER);
		}

		return item;
	}
}
