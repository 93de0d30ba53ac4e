/*
 * Message box that paints its own text on a white rounded rectangle. The constructor, setText and
 * setAlertText each re-split the text into trimmed lines at newlines, and the two setters also
 * pick the default or alert colour. paintComponent draws those lines; when the text is too wide,
 * it shrinks the font and wraps the first line in two.
 */
package com.privovia.hardware.ambulant.livetec.view.recording;

import com.privovia.graphics.PadsyFont;
import com.privovia.hardware.ambulant.assistent.AssistantMessage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LivetecAssistantMessage extends AssistantMessage{

	private static final long serialVersionUID = 1098997276132228208L;
	
	private List<String> textlines;
	private Color textColor = TEXT_DEFAULT_COLOR;
	
	public LivetecAssistantMessage(String string) {
		super(string);
		generateTextLines(string);
	}
	
	private void generateTextLines(String text){
		textlines = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so blank lines are dropped.
		StringTokenizer tokenizer = new StringTokenizer(text, "\n");
		while (tokenizer.hasMoreElements()) {
			textlines.add(tokenizer.nextToken().trim());
		}
	}
	
	@Override
	public void setAlertText(String text){
		textColor = TEXT_ALERT_COLOR;
		super.setAlertText(text);
		generateTextLines(text);
	}
	
	@Override
	public void setText(String text){
		textColor = TEXT_DEFAULT_COLOR;
		super.setText(text);
		generateTextLines(text);
	}
	
	protected void paintComponent(Graphics g){
		Graphics2D graphics2D = (Graphics2D) g;
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Point textLoc = new Point();
		Font font = g.getFont();
		Color color = g.getColor();
		
		Rectangle rec = getBounds();
		RoundRectangle2D area = new RoundRectangle2D.Double(0,0,rec.width, rec.height, 20, 20);
		graphics2D.setColor(Color.WHITE);
		graphics2D.fill(area);

		if (textlines.size()>0){
			g.setColor(textColor);
			g.setFont(PadsyFont.getBoldFont(16.0f));

			FontMetrics fm = g.getFontMetrics();
			int textHeight = fm.getHeight();
			int ascent = fm.getAscent();
			// Leaves 12 pixels of margin on each side, matching textLoc.x.
			int maxSize = getBounds().width - 24;
			String text1 = textlines.get(0);
			String text2 = null;
			textLoc.y = (37+ascent-4)/2;			
			textLoc.x = 12;

			// The width test measures the full getText() string in the 16-point font, not just the
			// first line.
			if (fm.stringWidth(getText())>maxSize){	
				// Anpassen der Schriftgroeße
				g.setFont(PadsyFont.getBoldFont(14.0f));
				fm = g.getFontMetrics();
				textHeight = fm.getHeight();
				
				String[] strings = text1.split("\\s");

				text1 = strings[0];
				int index = 1;
				// Words are added while the line still fits, so index ends one word past the
				// overflow. For example, words A B C D where A B C is too wide give index 3, so
				// text1 is A B and text2 is C D. If every word fits, index passes strings.length
				// and text2 stays null.
				while ((index < strings.length) && fm.stringWidth(text1) <= maxSize){
					text1 = text1 + " " + strings[index++];
				}

				if ((index == strings.length) && 
						fm.stringWidth(text1) <= maxSize)
					index++;

				// Text1
				text1 = "";
				for (int i=0 ; i < index-1 ; i++)
					text1 = text1 + strings[i] + " ";

				if (index-1 < strings.length){
					// Text2
					text2 = "";
					for (int i=index-1 ; i < strings.length ; i++)
						text2 = text2 + strings[i] + " ";

					// Moving up half a line centers the two wrapped lines around the single-line
					// position.
					textLoc.y -= textHeight/2;
				}
			}

			// A wrapped first line is drawn as text1 and text2, then the other stored lines.
			if (text2 != null) {
				g.drawString(text1, textLoc.x, textLoc.y);
				textLoc.y += (textHeight-1);
				g.drawString(text2, textLoc.x, textLoc.y);
				textLoc.y += (textHeight-1);
			}
			for (int i = (text2 != null ? 1 : 0) ; i < textlines.size() ; i++){
				g.drawString(textlines.get(i), textLoc.x, textLoc.y);
				textLoc.y += (textHeight-1);
			}
		}

		// Font and colour are restored so the Graphics is left as it was passed in.
		g.setFont(font);
		g.setColor(color);

	}

}
