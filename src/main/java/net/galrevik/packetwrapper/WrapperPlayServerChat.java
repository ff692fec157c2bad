/*
 * Wraps a clientbound chat packet through ProtocolLib, reading and writing its position byte and
 * chat component on the shared handle. On any server version other than MC_1_8_8_R3, setting the
 * action-bar position replaces the handle with a title packet that carries the same component and
 * the ACTIONBAR action, and sets isChanged. The stay and fade setters write only after that swap,
 * so setPosition must run before them.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import net.galrevik.xversions.XVersions;

public class WrapperPlayServerChat extends AbstractPacket {
	public static final PacketType TYPE;

	/**
	 * This instance initializer reads constants0, which the static block fills before any instance
	 * exists.
	 */
	private boolean isChanged = constants0[0] != 0;

	private static int[] constants0;
	private static void initConstants0() {
		constants0 = new int[3];
		constants0[0] = (104 + 42 - 121 + 151 ^ 91 + 155 - 119 + 33) & (96 + 183 - 154 + 64 ^ 113 + 123 - 206 + 143 ^ -" ".length());
		constants0[1] = " ".length();
		constants0[2] = "  ".length();
	}

	/**
	 * Compares by reference, so it matches only the identical enum constant.
	 */
	private static boolean isSame(Object paramObject1, Object paramObject2) {
		boolean bool = false;
		if (paramObject1 == paramObject2) {
			bool = true;
		}
		return bool;
	}

	private static boolean isNotEqual(int paramInt1, int paramInt2) {
		boolean bool = false;
		if (paramInt1 != paramInt2) {
			bool = true;
		}
		return bool;
	}

	private static boolean isZero(int paramInt) {
		boolean bool = false;
		if (paramInt == 0) {
			bool = true;
		}
		return bool;
	}

	public WrapperPlayServerChat() {
		super(new PacketContainer(TYPE), TYPE);

		handle.getModifier().writeDefaults();

	}

	public WrapperPlayServerChat(PacketContainer packet) {
		super(packet, TYPE);
	}

	public byte getPosition() {
		return handle.getBytes().read(constants0[0]);
	}

	public void setPosition(byte pos) {
		if (isSame(XVersions.version, XVersions.Version.MC_1_8_8_R3)) {
			handle.getBytes().write(constants0[0], pos);
		} else {
			// constants0[2] is 2, the length of a two-space string, so every other position is
			// written to the chat packet unchanged.
			if (isNotEqual(pos, constants0[2])) {
				handle.getBytes().write(constants0[0], pos);
			} else {
				// Action bar position: replace the packet with a title packet using the ACTIONBAR action
				WrappedChatComponent temp = getMessage();

				// Reassigning handle makes every later getter and setter act on the title packet,
				// which is why the component is read into temp first.
				handle = new PacketContainer(PacketType.Play.Server.TITLE);

				handle.getChatComponents().write(constants0[0], temp);

				handle.getTitleActions().write(constants0[0], EnumWrappers.TitleAction.ACTIONBAR);

				// constants0[1] is 1, so isZero returns false and isChanged becomes true.
				isChanged = !isZero(constants0[1]);
			}
		}
	}

	@Deprecated
	public WrappedChatComponent getJsonData() {

		return getMessage();
	}

	@Deprecated
	public void setJsonData(WrappedChatComponent data) {
		setMessage(data);
	}

	public WrappedChatComponent getMessage() {
		return handle.getChatComponents().read(constants0[0]);
	}

	public void setMessage(WrappedChatComponent data) {
		handle.getChatComponents().write(constants0[0], data);
	}

	public void setStay(int value) {
		// The write is skipped unless the handle became a title packet. Stay goes to integer index
		// 1, between fade-in and fade-out.
		if (isZero(isChanged ? 1 : 0))
			return;
		handle.getIntegers().write(constants0[1], value);
	}

	public void setFadeIn(int value) {
		if (isZero(isChanged ? 1 : 0))
			return;
		handle.getIntegers().write(constants0[0], value);
	}

	public void setFadeOut(int value) {
		if (isZero(isChanged ? 1 : 0))
			return;
		handle.getIntegers().write(constants0[2], value);
	}

	static {
		initConstants0();
		TYPE = PacketType.Play.Server.CHAT;
	}
}
