/*
 * Derives the chat screen's geometry from the scaled screen size and
 * ChatDisplaySettings.chatScale(). It lays out an input bar along the bottom, the open-chat panel
 * above it and a shorter closed-chat area, each clamped to fixed pixel ranges. of computes and
 * stores these once. The other methods derive the input box, the emoji button at its left, the
 * send button at its right, the text area and popup placement from the stored values, and hit-test
 * mouse positions.
 */
package com.alvemex.client;

final class AlveMexChatLayout {

    final int x;
    final int width;
    final int panelTop;
    final int panelHeight;
    final int inputTop;
    final int inputHeight;
    final int closedTop;
    final int closedHeight;

    private AlveMexChatLayout(final int x, final int width, final int panelTop, final int panelHeight,
            final int inputTop, final int inputHeight, final int closedTop, final int closedHeight) {
        this.x = x;
        this.width = width;
        this.panelTop = panelTop;
        this.panelHeight = panelHeight;
        this.inputTop = inputTop;
        this.inputHeight = inputHeight;
        this.closedTop = closedTop;
        this.closedHeight = closedHeight;
    }

    /**
     * E.g. 854×480 at scale 1 gives margin 10, width round(854·0.42) = 359, inputHeight 39,
     * inputTop 431, a 240-tall panel starting at 181, and a 163-tall closed area starting at 258.
     */
    static AlveMexChatLayout of(final int scaledWidth, final int scaledHeight) {
        final int sw = Math.max(1, scaledWidth), sh = Math.max(1, scaledHeight);
        final float chatScale = ChatDisplaySettings.chatScale();
        final int margin = Math.min(12, Math.max(4, Math.round(Math.min(sw, sh) * 0.02F)));
        final int x = Math.min(margin, Math.max(0, sw - 1));
        final int desiredWidth = Math.min(600, Math.max(164, Math.round(sw * 0.42F * chatScale)));
        final int width = Math.max(1, Math.min(sw - x - margin, desiredWidth));
        final int inputHeight = Math.min(sh, Math.min(48, Math.max(20, Math.round(sh * 0.082F * chatScale))));
        final int inputTop = Math.max(0, sh - margin - inputHeight);
        final int gap = Math.max(6, margin);
        // The open panel also keeps a margin above it, while the closed area may reach the top
        // edge.
        final int availableChatHeight = Math.max(1, inputTop - gap - margin);
        final int panelHeight = Math.min(availableChatHeight, Math.min(480, Math.max(72, Math.round(sh * 0.50F * chatScale))));
        final int panelTop = Math.max(0, inputTop - gap - panelHeight);
        final int closedAvailable = Math.max(0, inputTop - gap);
        final int closedHeight = Math.min(closedAvailable, Math.min(240, Math.max(50, Math.round(sh * 0.34F * chatScale))));
        final int closedTop = Math.max(0, inputTop - gap - closedHeight);
        return new AlveMexChatLayout(x, width, panelTop, panelHeight, inputTop, inputHeight, closedTop, closedHeight);
    }

    /**
     * With inputHeight 39 this gives outer padding 6, box height 27, and inner padding 359 / 40 =
     * 8.
     */
    int inputOuterPadding() {
        return Math.min(8, Math.max(4, inputHeight / 6));
    }

    int inputInnerPadding() {
        return Math.min(10, Math.max(6, width / 40));
    }

    int inputBoxHeight() {
        return Math.max(16, inputHeight - inputOuterPadding() * 2);
    }

    int sendButtonSize() {
        return inputBoxHeight();
    }

    int sendButtonX() {
        return x + width - inputOuterPadding() - sendButtonSize();
    }

    int sendButtonY() {
        return inputTop + inputOuterPadding();
    }

    int inputBoxX() {
        return x + inputOuterPadding();
    }

    int inputBoxY() {
        return inputTop + inputOuterPadding();
    }

    /**
     * Floored at 84 regardless of the room the send button leaves; in the example it is 336 − 6 −
     * 16 = 314.
     */
    int inputBoxWidth() {
        final int buttonGap = inputOuterPadding();
        return Math.max(84, sendButtonX() - buttonGap - inputBoxX());
    }

    int emojiButtonSize() {
        return inputBoxHeight();
    }

    int emojiButtonX() {
        return inputBoxX();
    }

    int emojiButtonY() {
        return inputBoxY();
    }

    /**
     * Text starts right of the emoji button; in the example the text area starts at x = 16 + 27 +
     * 8 = 51 and is 322 − 51 = 271 wide.
     */
    int textAreaX() {
        return emojiButtonX() + emojiButtonSize() + inputInnerPadding();
    }

    int textAreaWidth() {
        final int right = inputBoxX() + inputBoxWidth() - inputInnerPadding();
        return Math.max(48, right - textAreaX());
    }

    int inputTextX() {
        return textAreaX() + inputInnerPadding() / 2;
    }

    int inputTextY(final int textHeight) {
        // Centers the text vertically but never above the box top; a 9-pixel line in a 27-pixel
        // box sits 9 down.
        return inputBoxY() + Math.max(0, (inputBoxHeight() - textHeight) / 2);
    }

    int inputTextWidth() {
        return Math.max(1, textAreaWidth() - inputInnerPadding());
    }

    int popupGap() {
        return Math.max(4, inputOuterPadding());
    }

    int popupBottom() {
        return inputTop - popupGap();
    }

    int popupMaxHeight() {
        // A fifth of the space from panel top to input top, at least 14: (431 − 181) / 5 = 50 in
        // the example.
        return Math.max(14, (inputTop - panelTop) / 5);
    }

    int scrollbarWidth() {
        return 5;
    }

    boolean insidePanel(final double mouseX, final double mouseY) {
        // Bounds are half-open, so the right and bottom edges fall outside.
        return mouseX >= x && mouseX < x + width && mouseY >= panelTop && mouseY < panelTop + panelHeight;
    }

    boolean insideSendButton(final double mouseX, final double mouseY) {
        return mouseX >= sendButtonX() && mouseX < sendButtonX() + sendButtonSize()
                && mouseY >= sendButtonY() && mouseY < sendButtonY() + sendButtonSize();
    }

    boolean insideEmojiButton(final double mouseX, final double mouseY) {
        return mouseX >= emojiButtonX() && mouseX < emojiButtonX() + emojiButtonSize()
                && mouseY >= emojiButtonY() && mouseY < emojiButtonY() + emojiButtonSize();
    }
}
