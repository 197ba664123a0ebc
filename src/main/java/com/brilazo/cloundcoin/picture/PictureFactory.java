/*
 * Reads an SVG raw resource as text and recolours it with one regex pass over fill and stroke
 * colours. It then parses the result with AndroidSVG and records it into a Picture of the
 * requested size. readRaw supplies the text, and parseColor turns each found colour into a 24-bit
 * RGB so it can be compared with the search colour. Any read, parse or missing-resource failure
 * reaches the caller as a PictureException.
 */
package com.brilazo.cloundcoin.picture;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records a raw SVG resource into a Picture of the given size, with one colour swapped for
 * another.
 */
public class PictureFactory {

    // a fill or stroke colour, as an attribute or as a style declaration
    private static final Pattern COLOR = Pattern.compile(
            "\\b(fill|stroke)(\\s*=\\s*[\"']\\s*|\\s*:\\s*)(#[0-9a-fA-F]{6}|#[0-9a-fA-F]{3}|black)\\b");

    /**
     * Every fill and stroke of searchColor is painted in replaceColor, alpha included; when
     * searchColor is black, so are the shapes that set no fill. fill="none" stays unpainted. The
     * viewBox is scaled to width x height.
     */
    public static PictureBundle createPicture(Resources resources, int rawId, int searchColor, int replaceColor,
                                              int width, int height) {
        try {
            // The replacement is written as #RRGGBBAA. For example, 0x80FF0000 becomes
            // "#ff000080".
            String replacement = String.format("#%06x%02x", replaceColor & 0xffffff, Color.alpha(replaceColor));
            Matcher matcher = COLOR.matcher(readRaw(resources, rawId));
            StringBuffer text = new StringBuffer();
            while (matcher.find()) {
                String found = matcher.group();
                // Only the RGB bits are compared, because the search colour's alpha is masked off.
                // So 0xFF000000 and 0x00000000 both find "black", "#000" and "#000000".
                if (parseColor(matcher.group(3)) == (searchColor & 0xffffff)) {
                    // Group 2 keeps the original separator: for the attribute form it holds =""
                    // and the opening quote, for the style form it holds the colon. The closing
                    // quote is outside the match and stays in place.
                    found = matcher.group(1) + matcher.group(2) + replacement;
                }
                // quoteReplacement makes appendReplacement insert the text literally instead of
                // reading $ or backslash as group syntax.
                matcher.appendReplacement(text, Matcher.quoteReplacement(found));
            }
            // appendTail copies everything after the last match, so the SVG text keeps its full
            // length.
            matcher.appendTail(text);

            String svgText = text.toString();
            // Shapes with no fill are black: an inherited fill on the root element paints them.
            Matcher root = Pattern.compile("<svg\\b[^>]*>").matcher(svgText);
            // The fill is added only when black is the search colour and the root tag has no fill
            // of its own. The (?s) flag lets a root tag that spans several lines still be checked.
            if ((searchColor & 0xffffff) == 0 && root.find() && !root.group().matches("(?s).*\\sfill\\s*=.*")) {
                // root.start() + 4 is just past "<svg", so "<svg width=..." becomes "<svg
                // fill=\"#...\" width=...".
                svgText = svgText.substring(0, root.start() + 4) + " fill=\"" + replacement + "\""
                        + svgText.substring(root.start() + 4);
            }

            SVG svg = SVG.getFromString(svgText);
            // Without a viewBox, one is built from the document's own width and height. Setting
            // the size below then scales the drawing instead of only resizing its canvas.
            if (svg.getDocumentViewBox() == null) {
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            }
            // The root's own width and height would otherwise keep the icon at its drawn size.
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            Picture picture = svg.renderToPicture(width, height);
            // The bounds rectangle always starts at 0,0 and matches the recorded size.
            return new PictureBundle(picture, new RectF(0, 0, width, height));
        } catch (IOException | SVGParseException | Resources.NotFoundException e) {
            throw new PictureException(e);
        }
    }

    private static int parseColor(String value) {
        if ("black".equalsIgnoreCase(value)) {
            return 0;
        }
        String hex = value.substring(1);
        // A three-digit shorthand is widened digit by digit, so "#fa0" compares as 0xffaa00.
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        // The 24-bit result is compared against searchColor & 0xffffff.
        return Integer.parseInt(hex, 16);
    }

    private static String readRaw(Resources resources, int rawId) throws IOException {
        InputStream in = resources.openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The text is decoded as UTF-8, and the finally block closes the resource stream even
            // when a read throws.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
