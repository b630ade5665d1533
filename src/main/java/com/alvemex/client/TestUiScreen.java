/*
 * Draws a test panel centred on the screen, with a 9 by 6 slot grid and three buttons, each two
 * slots wide, at slot indices 10, 21 and 32. Rendering reads the selection, toggle and status
 * fields; left clicks on a button change those fields and the status text, and the next frame
 * shows the result. Closing returns to the parent screen.
 */
package com.alvemex.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TestUiScreen extends Screen {
	/**
	 * A slot index maps to column slot % 9 and row slot / 9, so slot 10 is at column 1, row 1;
	 * slot 21 at column 3, row 2; and slot 32 at column 5, row 3.
	 */
	private static final int COLS = 9, ROWS = 6, SLOT = 18, PANEL_W = 176, PANEL_H = 132;
	private final Screen parent;
	private boolean selection;
	private boolean toggle = true;
	private String status = "Clique em um componente";

	public TestUiScreen(Screen parent) {
		super(Component.m_237113_("AlveMex UI - Teste"));
		this.parent = parent;
	}

	private int left() {
		return (f_96543_ - PANEL_W) / 2;
	}

	private int top() {
		return (f_96544_ - PANEL_H) / 2;
	}

	private int gridX() {
		return left() + 7;
	}

	/**
	 * The grid starts 18 px below the panel top, clearing the 16 px title bar.
	 */
	private int gridY() {
		return top() + 18;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		m_280273_(g);
		int x = left(), y = top();
		g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, 0xf016121c);
		g.m_280509_(x + 1, y + 1, x + PANEL_W - 1, y + 16, 0xff2a173b);
		g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, y + 5, 0xfff2e9ff);

		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				int sx = gridX() + col * SLOT;
				int sy = gridY() + row * SLOT;
				// Each cell is drawn one pixel short of SLOT, leaving a gap line between cells.
				g.m_280509_(sx, sy, sx + SLOT - 1, sy + SLOT - 1, 0x332d2535);
			}
		}

		// These slot indices must match the hit tests in the mouse handler.
		drawTwoSlotButton(g, mouseX, mouseY, 10, "CLICK", false, false);
		drawTwoSlotButton(g, mouseX, mouseY, 21, "SELECT", selection, false);
		drawTwoSlotButton(g, mouseX, mouseY, 32, "SWITCH", toggle, true);
		g.m_280056_(f_96547_, status, x + 7, y + PANEL_H - 11, 0xffbfafd0, false);
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	private void drawTwoSlotButton(GuiGraphics g, int mouseX, int mouseY, int slot, String text, boolean active, boolean indicator) {
		// Width 35 spans two slots minus the gap; hover uses a half-open box like inTwoSlot.
		int x = slotX(slot), y = slotY(slot), w = SLOT * 2 - 1, h = SLOT - 1;
		boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
		int bg = active ? 0xcc4b3263 : (hover ? 0xaa493b55 : 0xaa29222f);
		g.m_280509_(x, y, x + w, y + h, bg);
		g.m_280509_(x, y, x + w, y + 1, active ? 0xffb982ea : 0xff6b5a76);

		// The indicator reserves 10 px on the right, so the label is centred in the width that
		// remains.
		int reserve = indicator ? 10 : 0;
		int tw = f_96547_.m_92895_(text);
		g.m_280056_(f_96547_, text, x + (w - reserve - tw) / 2, y + 5, 0xffffffff, false);
		if (indicator) {
			int color = active ? 0xff36d35b : 0xffe04444;
			// A 5 by 5 square, green when active and red otherwise.
			g.m_280509_(x + w - 8, y + 5, x + w - 3, y + 10, color);
		}
	}

	private int slotX(int slot) {
		return gridX() + (slot % COLS) * SLOT;
	}

	private int slotY(int slot) {
		return gridY() + (slot / COLS) * SLOT;
	}

	private boolean inTwoSlot(double mx, double my, int slot) {
		int x = slotX(slot), y = slotY(slot), w = SLOT * 2 - 1, h = SLOT - 1;
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Only button 0 is handled; other buttons, and clicks outside the three buttons, go to the
		// superclass.
		if (button == 0) {
			if (inTwoSlot(mouseX, mouseY, 10)) {
				status = "Botão CLICK acionado";
				return true;
			}
			if (inTwoSlot(mouseX, mouseY, 21)) {
				selection = !selection;
				status = "SELECT: " + (selection ? "ativado" : "desativado");
				return true;
			}
			if (inTwoSlot(mouseX, mouseY, 32)) {
				toggle = !toggle;
				status = "SWITCH: " + (toggle ? "ativo" : "desligado");
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public void m_7379_() {
		f_96541_.m_91152_(parent);
	}

	@Override
	public boolean m_7043_() {
		// Returning false keeps the game running while this screen is open.
		return false;
	}
}
