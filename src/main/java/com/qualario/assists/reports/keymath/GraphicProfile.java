package com.qualario.assists.reports.keymath;

import com.qualario.assists.database.Database;
import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Scale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class builds the KeyMath profile graph of standard scores, scale scores
 * and percentile ranks for an administration.
 */
public class GraphicProfile {
    /**
     * debug prints
     */
    private static final int DEBUG = 0;
    /**
     * Default score value for scales that have not been administered.
     */
    private final int DEFAULT = -99;
    /**
     * Refresh flag for the graphics.
     */
    static boolean needRefresh = true;
    /**
     * Scale the image to grow by this factor.
     */
    private final int scaleFactor = 2;
    /**
     * Reference to the calling component.
     */
    private Component comp = null;
    /**
     * Object reference to administration.
     */
    private Admin admin = null;
    /**
     * Identifier types for plotted scores.
     */
    private final int CIRCLE = 1;
    private final int EMPTY_CIRCLE = 2;
    private final int DIAMOND = 3;
    private final int EMPTY_SQUARE = 4;
    /**
     * Unscaled report size in pixels.
     */
    public static final int RPTW = 600;
    public static final int RPTH = 680;
    /**
     * Dimensions of image
     *
     * @return a Dimension of the width and height for the KeyMATH report image.
     */
    public static Dimension getImageDimensions() {
        // This is the unscaled size. The image from getImage is scaleFactor times larger in each
        // direction.
        return new Dimension(RPTW, RPTH);
    }
    /**
     * right panel width in pixels. Used for the profile graph.
     */
    private final int RIGHT_PANEL_WIDTH = 760;
    /**
     * The height in pixels of the graphical normal distribution image. This
     * image is used a the background for the profile graph.
     */
    private final int NORMAL_CURVE_IMAGE_HEIGHT = 200;
    /**
     * The lowest Standard Score value on the profile graph.
     */
    private final int MIN_STANDARD_SCORE = 55;
    /**
     * The largest Standard Score value on the profile graph.
     */
    private final int MAX_STANDARD_SCORE = 145;
    /**
     * The number of pixels that represent a Standard Score increment
     * (760 pixels span 90 score points).
     */
    private final double STANDARD_SCORE_INCREMENT = 8.444444444444445;
    /**
     * The Y position for the graph scale on the profile graph.
     */
    private final int GRAPH_SCALE_Y = 200;
    /**
     * The standard box height in pixels.
     */
    private final int GRAPH_SCALE_HEIGHT = 40;
    /**
     * The x position for the left edge of the graphing area for the profile
     * graph.
     */
    private final int GRAPHING_AREA_LEFT_X_POS = 360;
    /**
     * Adjust the X position to align the center of the SD line with the center of the top 
     * band label.
     */
    private final int NORMAL_CURVE_GRAPH_X_ADJUSTMENT = 0;
    /**
     * The standard box height in pixels.
     */
    private final int GRAY_RECTANGLE_HEIGHT = 40;
    /**
     * The type of score scale to draw for the profile graph.
     */
    private final int LINE_SUBTEST = 1;
    /**
     * The type of score scale to draw for the profile graph.
     */
    private final int LINE_COMPOSITE = 2;   
    /**
     * The type of score scale to draw for the profile graph.
     */
    private final int LINE_PERCENT_LABEL = 4;
    /**
     * The type of score scale to draw for the profile graph.
     */
    private final int LINE_NCE_LABEL = 5;
    /**
     * The type of score scale to draw for the profile graph.
     */
    private final int LINE_COMPOSITE_LABEL = 6;
    /**
     * The type of score scale to draw for the profile graph.
     */
    private final int LINE_SUBTEST_LABEL = 7;
    
    /**
     * The height of tick marks on the scale lines for the profile graph..
     */
    private final int TCK_MRK_HGT = 10;
  
    
    /**
     * The size in pixels  of the center axis marker.... for the profile graph.
     */
    private final int IDENTIFIER_SIZE = 16;
 
    // Graphics values for the offscreen image; these are reused a lot so we'll set them once.
    /**
     * Narrow font - here for performance reasons
     */
    private static Font font08 = null;
    /**
     * Bold font - here for performance reasons
     */
    private static Font font08B = null;
    /**
     * Narrow font - here for performance reasons
     */
    private static Font font09 = null;
    /**
     * Bold font - here for performance reasons
     */
    private static Font font09B = null;
    /**
     * Narrow font - here for performance reasons
     */
    private static Font font10 = null;
    /**
     * Bold font - here for performance reasons
     */
    private static Font font10B = null;
    /**
     * Image reference.
     */
    private Image image = null;
    /**
     * Common graphic object used by the class
     */
    private Graphics2D imageGraphics = null;
    /**
     * font metrics for drawing into the image.
     */
    private FontMetrics fm = null;
     
    /**
     * Constructor for the GraphicProfile class.
     *
     * @param comp The Component that will be used to call methods such as
     * 'createImage'.
     * @param database A reference to the database
     * @param theAdmin The Admin reference.
     * @throws IllegalArgumentException if any argument is null or invalid.
     */
    public GraphicProfile(Component comp, Database database, Admin theAdmin) {
        super();
        // The whole image is drawn during construction. Afterwards getImage only returns the
        // finished result.
        if (comp == null || database == null || theAdmin == null) {
            System.err.println("GraphicProfile.constructor: " + "one or more parameters is invalid. " + "comp: " + comp + " database: " + database + " theAdmin: " + theAdmin);
            throw new IllegalArgumentException("GraphicProfile.constructor: one or more parameters is invalid");
        }

        this.comp = comp;
        this.admin = theAdmin;

        drawImage();

    }

    /**
     * Method to draw the graphical image
     *
     * @param none.
     * @return void
     */
    private void drawImage() {
        // Fonts and the offscreen image must exist before any drawing call. drawNormalCurve must
        // come next because it paints the whole image white, which would erase anything drawn
        // earlier.
        init();

        //draw standard curve
        drawNormalCurve();

        // draw the descriptive levels
        drawDescriptiveRanges(GRAY_RECTANGLE_HEIGHT + GRAPH_SCALE_Y);

        // draw the "Percentile Rank Scale"
        drawKeyLabelLine("Percentile Rank", GRAPH_SCALE_Y + GRAY_RECTANGLE_HEIGHT + 75, LINE_PERCENT_LABEL);

        //draw the 'top-matter'
        drawKeyLabelLine(" Area and Total Test Standard Score", GRAPH_SCALE_Y + GRAY_RECTANGLE_HEIGHT + 145, LINE_COMPOSITE_LABEL);
        drawMiniHeader("Standard",admin.getAreaConfidenceLevel(), GRAPHING_AREA_LEFT_X_POS - 164, GRAPH_SCALE_Y + GRAY_RECTANGLE_HEIGHT + 165);

        // draw scale lines for the Area Composites
        Vector scales = admin.getComposites();
        // Layout: the band row sits at 240..280, the percentile line at 315 and the composite key
        // line at 385. The first composite row is at 455, and each row is 50 px apart.
        int y = GRAPH_SCALE_Y + GRAY_RECTANGLE_HEIGHT + 215;
        Scale scale = null;

        // An empty list draws no composite rows. The total test row then takes the first row
        // position.
        for (int i = 0; i < scales.size(); i++) {
            scale = (Scale) scales.elementAt(i);
            drawAndPlotScale(scale, y, LINE_COMPOSITE);
            y += 50;
        }

        //now draw the total test composite
        scale = admin.getScale(14);
        // The total test row always follows the area composites.
        drawAndPlotScale(scale, y, LINE_COMPOSITE);
        y += 85;
        
         // draw the Subtest line
         
        drawKeyLabelLine("Subtest Scale Score ", y, LINE_SUBTEST_LABEL);
        drawMiniHeader("  Scale",admin.getSubtestConfidenceLevel(), GRAPHING_AREA_LEFT_X_POS - 164, y + 25);

        y += 70;
        
        //draw scale lines for the Subtests
         
        scales = admin.getSubtests();
        for (int i = 0; i < scales.size(); i++) {
            scale = (Scale) scales.elementAt(i);
            drawAndPlotScale(scale, y, LINE_SUBTEST);
            y += 50;
        }
        // After the loop, y is 50 below the last subtest row. Backing off 25 places the bottom
        // band directly under that row.
        y -= 25;
        // draw the descriptive levels
        drawDescriptiveRanges(y);
        imageGraphics.dispose();
    }

    /**
     * Draws the small header over the score and confidence interval columns
     *
     * @param scoreType The score type label.
     * @param confidenceLevel The confidence level in percent.
     * @param x The x position of the header.
     * @param y The y position of the header.
     * @return void
     */
    private void drawMiniHeader(String scoreType, int confidenceLevel, int x, int y) {
        imageGraphics.setFont(font08B);
        drawString(imageGraphics, scoreType, x, y);
        drawString(imageGraphics, "Score", x + 8, y + 16);
        drawString(imageGraphics, confidenceLevel + "% Conf.", x + 80, y);
        drawString(imageGraphics, "Interval", x + 90, y + 16);
    }

    /**
     * Method to get the graphical image
     *
     * @param none.
     * @return An image for the .PDF report.
     */
    public Image getImage() {
        return image;
    }

    // Method to draw the 'score scale line' for each scale on the report
    private void drawAndPlotScale(Scale scale, int y, int lineType) 
    {
        
        imageGraphics.setFont(font10);
        // The box top is 20 px above the scale line, so the 40 px box is centred on it.
        drawStringInGrayBox(imageGraphics, scale.getAdjustedName(), 1, (int)Math.round(y - 20.0));
        
        // line from the name box to the score
        drawLine(imageGraphics, 202, y + 12, 232 + 10, y + 12);
        //line from area scale to confidence intervals......
        drawLine(imageGraphics, 280, y + 12, 280 + 60, y + 12);

        // draw the scale line from the lowest to the highest score
       drawLine(imageGraphics, userToGraphical(MIN_STANDARD_SCORE) - 5, y, userToGraphical(MAX_STANDARD_SCORE) + 5, y);

        // draw the tick marks
        drawTicks(y, lineType);

        //draw derived score/relative position values
        if (scale.getDerivedScore() != DEFAULT) 
        {           
               // draw the scores
               imageGraphics.setFont(font09);
               // The score is right-aligned at x 234, just short of the connector that runs to
               // 242. The interval text starts at 278.
               drawStringRightJustified(imageGraphics, scale.getDerivedScoreString(), 230.0f + 4.0f, y + 4);
               drawString(imageGraphics, scale.getConfidenceIntervalString(), 270.0f + 8, y + 4);

              
              // plot the derived score
             this.plotScore(scale.getDerivedScore(), scale.getConfidenceBand(),scale.getConfidenceBand(), y, lineType);
            } 
      }

    // Method to draw a labelled key line
    private void drawKeyLabelLine(String name, int y, int lineType) 
    {
        // draw the label
        if (lineType == LINE_PERCENT_LABEL || lineType == LINE_NCE_LABEL ||
            lineType == LINE_COMPOSITE_LABEL || lineType == LINE_SUBTEST_LABEL) {
              imageGraphics.setFont(font10B);
             // The right edge here, 355, is where the scale line starts (userToGraphical(55) - 5).
             // The label therefore ends exactly at the line.
             drawStringRightJustified(imageGraphics, name, 330.0f + 25, y - 3);
             
          }
       
        // draw the line from the lowest to the highest score
        //userToGraphical converts x to useable value.
      drawLine(imageGraphics, userToGraphical(MIN_STANDARD_SCORE) - 5, y, userToGraphical(MAX_STANDARD_SCORE) + 5, y);
        // draw the tick marks
        drawTicks(y, lineType);
    }

    /**
     * Draw a string and make it right justified to the current position.
     *
     * @param imageGraphics The graphics context to draw the string
     * @param str The string to draw.
     * @param x The right edge of the string.
     * @param y The y position of the string.
     * @return void
     * @throws none.
     */
    private void drawStringRightJustified(Graphics2D imageGraphics, String str, float x, float y) 
    {
        // This overwrites the shared fm with metrics for the current font.
        fm = imageGraphics.getFontMetrics();
        int width = fm.stringWidth(str);
        drawString(imageGraphics, str, (x - width), y);
    }

    /**
     * Draw a string inside a bordered gray box.
     *
     * @param imageGraphics The graphics context.
     * @param str The string to draw.
     * @param x The x position of the box.
     * @param y The y position of the box.
     * @return void
     * @throws none.
     */
    private void drawStringInGrayBox(Graphics2D imageGraphics, String str, float x, float y) 
    {
        // make sure the text is centered in the rectangle takes up to two rows.
        int yLine1 = (int) Math.round(y - 3 + 20.0);
        int yLine2 = Math.round(y - 5 + (float) GRAY_RECTANGLE_HEIGHT);
        int yCentered = (int) Math.round(y + 20.0 + fm.getDescent() + 1);
        int width = 190 + 3;

        // make the border lines for the box...
        imageGraphics.setColor(Color.BLACK);
        // Paint order matters. The first black fill is a 1 px border. The second is shifted 2 px
        // down and right to form a shadow. The gray face drawn last covers the rest of both.
        imageGraphics.fillRect((int) x - 1, (int) y - 1, width + 2, GRAY_RECTANGLE_HEIGHT + 2);

        imageGraphics.setColor(Color.BLACK);
        imageGraphics.fillRect((int) x + 2, (int) y + 2, width + 1, GRAY_RECTANGLE_HEIGHT + 1);

        imageGraphics.setColor(new Color(221, 221, 221));
        imageGraphics.fillRect((int) x, (int) y, width, GRAY_RECTANGLE_HEIGHT);

        imageGraphics.setColor(Color.BLACK);



        // names containing a line break are drawn on two rows

        String[] strArray = str.split("\n");
        // Only the first two rows of a name are drawn. Any further rows after the second line
        // break are ignored.
        if (strArray.length > 1) {
            drawString(imageGraphics, strArray[0], x + 5 + 0.0f, yLine1);
            drawString(imageGraphics, strArray[1], x + 5 + 0.0f, yLine2);
        }
        else
            drawString(imageGraphics, str, x + 4 + 0.0f, yCentered);
    }

    /**
     * Draw a string at the given position.
     *
     * @param imageGraphics
     * @param str The string to draw.
     * @param x The x position of the string.
     * @param y The y position of the string.
     * @return void
     * @throws none.
     */
    private void drawString(Graphics2D imageGraphics, String str, float x, float y) {
        imageGraphics.drawString(str, x, y);
    }

    /**
     * Draw a line in the given area.
     *
     * @param imageGraphics The graphics context.
     * @param x1 The left side start x position.
     * @param y1 The left size start y position.
     * @param x2 The right side end x position.
     * @param y2 The right side end y position.
     * @return void
     * @throws none.
     */
    private void drawLine(Graphics2D imageGraphics, int x1, int y1, int x2, int y2) {
        imageGraphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Method to draw tick marks with the labels
     *
     * @param y The y offset of the scale draw.
     * @param lineType The score scale type to draw.
     * @return void
     * @throws none.
     */
    private void drawTicks(int y, int lineType) {

        imageGraphics.setFont(font10B);
        fm = imageGraphics.getFontMetrics();

        Hashtable ticks = new Hashtable();

        switch (lineType) {
            case LINE_SUBTEST: // Subtest line
            {
             //Put together the tick Hashtable for graphical representation.
                ticks.put("55", " ");
                // "" gives a short, unlabelled tick. " " gives a tall, unlabelled tick.
                ticks.put("60", "");
                ticks.put("65", "");
                ticks.put("70", " ");  //this one is constant
                ticks.put("75", "");
                ticks.put("80", "");
                ticks.put("85", " ");  //this one is constant
                ticks.put("90", "");
                ticks.put("95", "");
                ticks.put("100", " ");  //this one is constant
                ticks.put("105", "");
                ticks.put("110", "");
                ticks.put("115", " ");  //this one is constant
                ticks.put("120", "");
                ticks.put("125", "");
                ticks.put("130", " ");  //this one is constant
                ticks.put("135", "");
                ticks.put("140", "");
                ticks.put("145", " ");  //this one is constant

                break;
            }
            case LINE_COMPOSITE: // Composite line
            {
                ticks.put("55", "");
                ticks.put("60", " ");  //this one is constant
                ticks.put("65", "");
                ticks.put("70", " ");  //this one is constant               
                ticks.put("75", "");
                ticks.put("80", " ");  //this one is constant
                ticks.put("85", "");
                ticks.put("90", " ");  //this one is constant               
                ticks.put("95", "");
                ticks.put("100", " ");  //this one is constant
                ticks.put("105", "");
                ticks.put("110", " ");  //this one is constant
                ticks.put("115", "");
                ticks.put("120",  " ");  //this one is constant
                ticks.put("125", "");
                ticks.put("130", " ");  //this one is constant
                ticks.put("135", "");
                ticks.put("140", " ");  //this one is constant
                ticks.put("145", "");
                break;
            }

            case LINE_PERCENT_LABEL: // Percentile Rank scale
            {
                // Each label is the percentile rank at that standard score on a mean-100, SD-15
                // scale. For example, 115 (+1SD) is labelled 84.
                ticks.put("65", "1");
                ticks.put("70", "2");
                ticks.put("75", "5");
                ticks.put("80", "9");
                ticks.put("85", "16");
                ticks.put("90", "25");
                ticks.put("95", "37");
                ticks.put("100", "50");
                ticks.put("105", "63");
                ticks.put("110", "75");
                ticks.put("115", "84");
                ticks.put("120", "91");
                ticks.put("125", "95");
                ticks.put("130", "98");
                ticks.put("135", "99");
                break;
            }

             case LINE_NCE_LABEL: // Normal curve equivalent scale
            {
                ticks.put("65", "1");
                ticks.put("70", "5");
                ticks.put("75", "15");
                ticks.put("80", "22");
                ticks.put("85", "29");
                ticks.put("90", "36");
                ticks.put("95", "43");
                ticks.put("100", "50");
                ticks.put("105", "57");
                ticks.put("110", "64");
                ticks.put("115", "71");
                ticks.put("120", "78");
                ticks.put("125", "84");
                ticks.put("130", "92");
                ticks.put("135", "99");  
                break;
            }
            case LINE_COMPOSITE_LABEL: // Composite scale
            {
                ticks.put("60", "60");
                ticks.put("65", "");
                ticks.put("70", "70");
                ticks.put("75", "");
                ticks.put("80", "80");
                ticks.put("85", "");
                ticks.put("90", "90");
                ticks.put("95", "");
                ticks.put("100", "100");
                ticks.put("105", "");
                ticks.put("110", "110");
                ticks.put("115", "");
                ticks.put("120", "120");
                ticks.put("125", "");
                ticks.put("130", "130");
                ticks.put("135", "");
                ticks.put("140", "140");
                ticks.put("145", "");
                
                break;
            }
            case LINE_SUBTEST_LABEL: // Subtest scale score labels
            {
                // Labels show subtest scale scores at the positions produced by 5 * s + 50.
                ticks.put("55", "1");
                ticks.put("60", "");
                ticks.put("65", "");
                ticks.put("70", "4");
                ticks.put("75", "");
                ticks.put("80", "");
                ticks.put("85", "7");
                ticks.put("90", "");
                ticks.put("95", "");
                ticks.put("100", "10");
                ticks.put("105", "");
                ticks.put("110", "");
                ticks.put("115", "13");
                ticks.put("120", "");
                ticks.put("125", "");
                ticks.put("130", "16");
                ticks.put("135", "");
                ticks.put("140", "");
                ticks.put("145", "19");
                break;
            }
            // Unknown line types get an empty table. Only the bare line is drawn, with no ticks.
            default: {
              
                break;
            }
        }

        // Only integer scores from 55 to 145 are looked up, and keys must be their plain decimal
        // strings. Any other key is never drawn.
        for (int x = MIN_STANDARD_SCORE; x <= MAX_STANDARD_SCORE; x++) {
            Object o = ticks.get(Integer.toString(x));

            if (o == null) {
                continue;
            }

            String label = (String) o;
            int highTickOffset = 0;

            // draw the tick, taller when it has a label
            imageGraphics.setColor(Color.BLACK);
            // Ticks come in two heights. An empty label gives a short tick reaching 5 px either
            // side of the line. Any non-empty label, even the single space " ", gives a tall tick
            // reaching 9 px. drawTickLabel skips labels that trim to empty, so " " is how a tall
            // tick is drawn without text.
            highTickOffset = label.length() > 0 ? 4 : 0;
            
            drawLine(imageGraphics, userToGraphical(x), y - (5 + highTickOffset), userToGraphical(x), y + (5 + highTickOffset));

            // draw the the label for the tick mark
            drawTickLabel(imageGraphics, label, Math.round(userToGraphical(x) - (fm.stringWidth(label) / 2.0) +1.0), y - 32);

        }
    }

    /**
     * Draw the tick mark label
     *
     * @param imageGraphics The graphics context.
     * @param label The text label to draw
     * @param x The x axis position of the string
     * @param y The y axis position of the string.
     * @return void
     * @throws none.
     */
    private void drawTickLabel(Graphics2D imageGraphics, String label, float x, float y) {
        // Empty and space-only labels leave the tall or short tick without text or a white patch.
        if (label.trim().length() <= 0) {
            return;
        }
        
        imageGraphics.setColor(Color.WHITE);
        fm = imageGraphics.getFontMetrics();
       
        imageGraphics.fillRect((int) x, (int) y + 1, fm.stringWidth(label), fm.getHeight() + 2);
        imageGraphics.setColor(Color.BLACK);
        drawString(imageGraphics, label.trim(), x, y + 20.0f);
    }

    /**
     * Method to draw standard normal curve with dashed lines.
     *
     * @param none.
     * @return void
     */
    private void drawNormalCurve() {
        // Clear region
        imageGraphics.setColor(Color.WHITE);
        imageGraphics.fillRect(0, 0, scaleFactor * RPTW, scaleFactor * RPTH);

      
        // Draw the normal curve
        imageGraphics.setColor(Color.BLACK);
        // The curve image spans x 360 to 1120, which is the same range userToGraphical gives for
        // 55 to 145.
        imageGraphics.drawImage(generateNormalCurve(), GRAPHING_AREA_LEFT_X_POS, 0, RIGHT_PANEL_WIDTH, NORMAL_CURVE_IMAGE_HEIGHT, comp);

        // Draw the dashed lines
       Stroke originalStroke = imageGraphics.getStroke();

        // dashed lines..
        float dash[] = {5.0f, 4.0f, 5.0f, 4.0f};
        imageGraphics.setStroke(new BasicStroke(1.0f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND,
                1.0f,
                dash,
                0.0f));

        //on Score value of 55 draw a line
        imageGraphics.drawLine(userToGraphical(55.00), NORMAL_CURVE_IMAGE_HEIGHT, userToGraphical(55.00), 1200);

        //on Score value of 70 draw a line
        imageGraphics.drawLine(userToGraphical(70.00), NORMAL_CURVE_IMAGE_HEIGHT - 34, userToGraphical(70.00), 1200);

        //on Score value of 85 draw a line
        imageGraphics.drawLine(userToGraphical(85.00), 76, userToGraphical(85.00), 1200);

        //on Score value of 115 draw a line
        imageGraphics.drawLine(userToGraphical(115.00), 76, userToGraphical(115.00), 1200);

        //on Score value of 130 draw a line
        imageGraphics.drawLine(userToGraphical(130.00), NORMAL_CURVE_IMAGE_HEIGHT - 34, userToGraphical(130.00), 1200);

        //on Score value of 145 draw a line
        imageGraphics.drawLine(userToGraphical(145.00), NORMAL_CURVE_IMAGE_HEIGHT, userToGraphical(145.00), 1200);
       // The original stroke is restored so that later lines are solid.
       imageGraphics.setStroke(originalStroke);

        // Draw the graph scale numbers
        imageGraphics.setFont(font10);
        fm = imageGraphics.getFontMetrics();

        //the standard deviation labels under the Normal Curve Line Graph.
               drawGraphScaleString(imageGraphics, fm, 55.00, "-3SD");
               
        drawGraphScaleString(imageGraphics, fm, 70.00, "-2SD");
        drawGraphScaleString(imageGraphics, fm, 85.00, "-1SD");
        drawGraphScaleString(imageGraphics, fm, 115.00, "+1SD");
        drawGraphScaleString(imageGraphics, fm, 130.00, "+2SD");
        drawGraphScaleString(imageGraphics, fm, 145.00, "+3SD");
          
        imageGraphics.setFont(font08);
        // Draw the lines under the normal curve

        imageGraphics.drawLine(GRAPHING_AREA_LEFT_X_POS, NORMAL_CURVE_IMAGE_HEIGHT + 1, GRAPHING_AREA_LEFT_X_POS + RIGHT_PANEL_WIDTH, NORMAL_CURVE_IMAGE_HEIGHT + 1);
    }

    /**
     * Method to draw descriptive levels
     *
     * @param y for the graph.
     * @return void
     */
    private void drawDescriptiveRanges(int y) 
    {
        //Well below average level
        imageGraphics.setFont(font09B);
        fm = imageGraphics.getFontMetrics();
        int yLine1 = (int) Math.round(y - 3 + 20.0);
        int yLine2 = Math.round(y - 5 + GRAY_RECTANGLE_HEIGHT);
        int yCentered = (int) Math.round(y + 20.0 + fm.getDescent() + 1);

        // make the border lines for the box...
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.fillRect(userToGraphical(55.00) - 1, y - 1, userToGraphical(145) - userToGraphical(55.00) + 2, GRAY_RECTANGLE_HEIGHT + 2);

        imageGraphics.setColor(Color.BLACK);
        // Shadow fill offset by 1 px; the bands cover all of it except the lower and right edges.
        imageGraphics.fillRect(userToGraphical(55.00) + 1, y + 1, userToGraphical(145) - userToGraphical(55.00) + 2, GRAY_RECTANGLE_HEIGHT + 2);

        // fill rectangles...
        //55 to 70
        imageGraphics.setColor(new Color(221, 221, 221));
        // Each band starts one pixel after its boundary and stops short of the next. This leaves a
        // thin strip of the black background as a divider. For example, 55..70 covers x 360 to 485
        // and the next band starts at 488.
        imageGraphics.fillRect(userToGraphical(55.00), y, (userToGraphical(70.00) - (userToGraphical(55.00) + 1)), GRAY_RECTANGLE_HEIGHT);

        //70 to 85
        imageGraphics.setColor(new Color(199, 199, 199));
        imageGraphics.fillRect(userToGraphical(70.00) + 1, y, (userToGraphical(85.00) - (userToGraphical(70.00) + 2)), GRAY_RECTANGLE_HEIGHT);

        //85 to 115
        imageGraphics.setColor(new Color(176, 176, 176));
        imageGraphics.fillRect(userToGraphical(85.00) + 1, y, (userToGraphical(115.00) - (userToGraphical(85.00) + 2)), GRAY_RECTANGLE_HEIGHT);

        ///115 to 130
        imageGraphics.setColor(new Color(199, 199, 199));
        imageGraphics.fillRect(userToGraphical(115.00) + 1, y, (userToGraphical(130.00) - (userToGraphical(115.00) + 2)), GRAY_RECTANGLE_HEIGHT);

        ///130 to 145
        imageGraphics.setColor(new Color(221, 221, 221));

        imageGraphics.fillRect(userToGraphical(130.00) + 1, y, (userToGraphical(145.00) - (userToGraphical(130.00) + 2)), GRAY_RECTANGLE_HEIGHT);

        // put the labels on the bottom

        imageGraphics.setColor(Color.BLACK);

        // Descriptive labels for well-below average area    
        drawString(imageGraphics, "Well-Below", (float) 370.00, yLine1);
        // The label x positions in this block are fixed pixels, not taken from userToGraphical.
        // They will not follow a change to the range constants.
        drawString(imageGraphics, "Average", (float) 380.00, yLine2);

        // Descriptive labels for below average area
        drawString(imageGraphics, "Below", (float) 518.00, yLine1);
        drawString(imageGraphics, "Average", (float) 509.00, yLine2);

        // Descriptive labels for average area
        drawString(imageGraphics, "Average", (float) 699.00, yCentered);

        // Descriptive labels for above average area
        drawString(imageGraphics, "Above", (float) 897.00, yLine1);
        drawString(imageGraphics, "Average", (float) 889.00, yLine2);

        // Descriptive labels for well-above area    
        drawString(imageGraphics, "Well-Above", (float) 1004.00, yLine1);
        drawString(imageGraphics, "Average", (float) 1015.00, yLine2);
    }

    /**
     * plotScore
     *
     * @param int scoreValue
     * @param float cIValueLow   -- the value to subtract
     * @param float cIValueHigh  -- the value to add
     */
    private void plotScore(int scoreValue, float cIValueLow, float cIValueHigh, int yValue, int lineType) 
    {
        
        if (scoreValue == DEFAULT) //null value - don't draw a point
        {
            return;
        }
        if (lineType == LINE_SUBTEST) 
        {

            // Only positive values are converted. This keeps the -99 DEFAULT marker unchanged, so
            // the DEFAULT checks below still see it. A score of 0 or less stays raw and is later
            // pinned to 55.
            if (scoreValue > 0) 
            {

                // Subtest scale scores are mapped onto the standard-score axis as 5 * s + 50. So 1
                // becomes 55, 10 becomes 100 and 19 becomes 145. These match the
                // LINE_SUBTEST_LABEL ticks.
                scoreValue = (5 * scoreValue) + 50;  
            }

            if (cIValueLow > 0) 
            {

                // Confidence half-widths are in scale-score units, so they get the same factor of
                // 5. A half-width of 2 becomes 10 standard-score points.
                cIValueLow = 5 * cIValueLow;  
            }
            if (cIValueHigh > 0) 
            {
                cIValueHigh = 5 * cIValueHigh;  
            }
        }
        
        Font originalFont = imageGraphics.getFont();
        imageGraphics.setFont(font09);

        fm = imageGraphics.getFontMetrics();

        //Clamp the CI when it goes less than 55 or greater than 145
               
        float ciLow = DEFAULT;
        float ciHigh = DEFAULT;
        boolean cIValueDefined = true; // flag to tell if CI is defined
        // If either half-width is DEFAULT, no band is drawn. Only the marker is plotted.
        if (cIValueLow != DEFAULT && cIValueHigh != DEFAULT) 
        {
            ciLow = scoreValue - cIValueLow;
            ciHigh = scoreValue + cIValueHigh;
                    
            // The band is clipped to the drawn axis. For example, a score of 140 with a half-width
            // of 8 gives 132 to 148, which becomes 132 to 145.
            ciLow = (ciLow < MIN_STANDARD_SCORE) ? MIN_STANDARD_SCORE : ciLow;
            ciHigh = (ciHigh > MAX_STANDARD_SCORE) ? MAX_STANDARD_SCORE : ciHigh;
          
        } else {
            cIValueDefined = false;
        }

      
        plotPoint(scoreValue, cIValueDefined, ciLow, ciHigh, yValue);
       
        imageGraphics.setFont(originalFont);

    }

    /**
     * plotPoint
     *
     * @param int scoreValue
     * @param boolean cIValueDefined
     * @param float cIValueLow
     * @param float cIValueHigh
     * @param double graphical location
     */
    private void plotPoint(int scoreValue, boolean cIValueDefined, float cIValueLow, float cIValueHigh, double yValue) 
    {
        
        int xValue = 0;
        int cIMinValue = 0;
        int cIMaxValue = 0;
        boolean beyondRange = false;
        
        if (scoreValue == DEFAULT) //null value - don't draw a point
        {
            return;
        }

        // A score outside 55..145 is pinned to the nearer end of the axis. When that happens the
        // confidence band is dropped, even if it is defined.
        if (scoreValue < MIN_STANDARD_SCORE) 
        {
            beyondRange = true;
            scoreValue = MIN_STANDARD_SCORE;
        }
        if (scoreValue > MAX_STANDARD_SCORE) {
            beyondRange = true;
            scoreValue = MAX_STANDARD_SCORE;
        }
        // Axis mapping is x = 360 + (score - 55) * 760 / 90, rounded. For example, 55 maps to 360,
        // 100 to 740 and 145 to 1120.
        xValue = userToGraphical(scoreValue);

        if (cIValueDefined && !beyondRange) {
            cIMinValue = userToGraphical(cIValueLow);
            cIMaxValue = userToGraphical(cIValueHigh);
        }
        // if the score is in the range then show the CI if defined
        if (!beyondRange && cIValueDefined) 
        {
            // shade the confidence interval
            imageGraphics.setColor(new Color(200, 200, 200, 200));
            // The band is one pixel wider than the span between its ends, so a zero-width interval
            // still shows. Its alpha of 200 lets the scale line and ticks underneath show through.
            imageGraphics.fillRect(cIMinValue, (int) Math.round(yValue) - Math.round(IDENTIFIER_SIZE / 2), (cIMaxValue - cIMinValue + 1), IDENTIFIER_SIZE);
                
            }


        // Every plotted score uses CIRCLE. In plotIdentifier this falls to the final else branch,
        // which draws a filled black dot.
        plotIdentifier(imageGraphics, xValue, yValue, CIRCLE);
        
        
    }
    
    /**
     * This method plots an identifier at the given location on the graphics
     * context.
     * <P>
     * The identifier type will be found in the range 1-4
     * <UL>
     * <LI>1 = circle, filled
     * <LI>2 = circle, not filled
     * <LI>3 = diamond, not filled
     * <LI>4 = square, not filled
     * </UL>
     *
     * @param imageGraphics The graphics context to plot the identifier into.
     * @param xPosition The center x position.
     * @param yPosition The center y position.
     * @param type An integer; (1-4) for the identifer to plot.
     * @return void
     * @throws IllegalArgumentException if graphics context is null.
     */
    private void plotIdentifier(Graphics2D imageGraphics, int xPosition, double yPosition, int type) 
    {
        if (imageGraphics == null) {
            throw new IllegalArgumentException("GraphicProfile.plotIdentifier: g is null.");
        }

        // See what we need to draw..
        if (type == DIAMOND) {
            Polygon diamond = new Polygon();
            imageGraphics.setColor(Color.WHITE);
            diamond.addPoint(xPosition - Math.round(IDENTIFIER_SIZE / 2), (int) yPosition);
            diamond.addPoint(xPosition, (int) Math.round(yPosition - IDENTIFIER_SIZE / 2));
            diamond.addPoint(xPosition + Math.round(IDENTIFIER_SIZE / 2), (int) yPosition);
            diamond.addPoint(xPosition, (int) Math.round(yPosition + IDENTIFIER_SIZE / 2));
            imageGraphics.fillPolygon(diamond);

            // Draw the edges
            imageGraphics.setColor(Color.BLACK);
            Stroke originalStroke = imageGraphics.getStroke();
            imageGraphics.setStroke(new BasicStroke(2.0f));
            imageGraphics.drawPolygon(diamond);
            imageGraphics.setStroke(originalStroke);

        } else if (type == EMPTY_CIRCLE) {
            imageGraphics.setColor(Color.WHITE);
            imageGraphics.fillOval(xPosition - Math.round(IDENTIFIER_SIZE / 2), (int) Math.round(yPosition - Math.round(IDENTIFIER_SIZE / 2)), IDENTIFIER_SIZE, IDENTIFIER_SIZE);

            // Draw the edges
            imageGraphics.setColor(Color.BLACK);
            Stroke originalStroke = imageGraphics.getStroke();
            imageGraphics.setStroke(new BasicStroke(2.0f));
            imageGraphics.drawOval(xPosition - Math.round(IDENTIFIER_SIZE / 2), (int) Math.round(yPosition - Math.round(IDENTIFIER_SIZE / 2)), IDENTIFIER_SIZE, IDENTIFIER_SIZE);

            imageGraphics.setStroke(originalStroke);

        } else if (type == EMPTY_SQUARE) {
            imageGraphics.setColor(Color.WHITE);
            imageGraphics.fillRect(xPosition - Math.round(IDENTIFIER_SIZE / 2), (int) Math.round(yPosition - Math.round(IDENTIFIER_SIZE / 2)), IDENTIFIER_SIZE, IDENTIFIER_SIZE);

            // Draw the edges
            imageGraphics.setColor(Color.BLACK);
            Stroke originalStroke = imageGraphics.getStroke();
            imageGraphics.setStroke(new BasicStroke(2.0f));
            imageGraphics.drawRect(xPosition - Math.round(IDENTIFIER_SIZE / 2), (int) Math.round(yPosition - Math.round(IDENTIFIER_SIZE / 2)), IDENTIFIER_SIZE, IDENTIFIER_SIZE);

            imageGraphics.setStroke(originalStroke);
        } else {
            imageGraphics.setColor(Color.BLACK);
            imageGraphics.fillOval(xPosition - Math.round(IDENTIFIER_SIZE / 2), (int) Math.round(yPosition - Math.round(IDENTIFIER_SIZE / 2)), IDENTIFIER_SIZE, IDENTIFIER_SIZE);
        }
    }

    /**
     * This method print a text label for the graph scale.
     *
     * @param g The graphics context to draw on.
     * @param fm The font metrics for the current graphics context font.
     * @param userValue The x axis location for the label.
     * @param scaleTitle The title of the text to display.
     * @return void.
     * @throws IllegalArgumentException If g, fm, or scaleTitle is null.
     */
    private void drawGraphScaleString(Graphics g, FontMetrics fm, double userValue, String scaleTitle)
     {
        if (g == null || fm == null || scaleTitle == null) {
            throw new IllegalArgumentException("GraphicProfile.drawGraphScaleString: " + "g, fm, or scaleTitle is null");
        }
        g.setColor(Color.WHITE);
        // The white box blanks the dashed marker line behind the SD label.
        g.fillRect((int) Math.round(userToGraphical(userValue) - fm.stringWidth(scaleTitle) / 2.0), (int) Math.round(GRAPH_SCALE_Y - 3.0 + fm.getHeight() / 2.0), fm.stringWidth(scaleTitle), fm.getHeight());
        
        g.setColor(Color.BLACK);
        g.drawString(scaleTitle, (int) Math.round(userToGraphical(userValue) - fm.stringWidth(scaleTitle) / 2.0), (int) Math.round(GRAPH_SCALE_Y + 20.0 + fm.getDescent()));
               
    }

    /**
     * This method converts a user score to a graphical value.
     *
     * @param userValue The score to convert.
     * @return int value.
     */
    private int userToGraphical(double userValue) {

        //standard score - its position/length on the X axis w/o any corrections.
            return (int) Math.round(GRAPHING_AREA_LEFT_X_POS + ((userValue - MIN_STANDARD_SCORE) * STANDARD_SCORE_INCREMENT));
        
    }

    /**
     * This method generates a normal curve image.
     *
     * @param none.
     * @return Image The generated normal curve image.
     */
    private Image generateNormalCurve() {
         // The 100.0 and 15.0 passed here match the centre and spacing of the SD markers drawn
         // below, at 100 ± 15, 30 and 45. The width and height must match the area the image is
         // drawn into.
         return com.qualario.assists.reports.Utility.generateNormalCurve(comp, 100.0,15.0, RIGHT_PANEL_WIDTH, NORMAL_CURVE_IMAGE_HEIGHT, 2.0, 3, 3);
    }

    /**
     * Sets up the fonts and the offscreen image.
     *
     * @param none.
     * @return void
     */
    private void init() {
        //This sets the global Fonts used by this Report.
        font08 = Font.decode("Times-Roman-16");
        font08B = Font.decode("Times-Bold-15");
        font09 = Font.decode("Times-Roman-18");
        font09B = Font.decode("Times-Bold-17");
        font10 = Font.decode("Times-Roman-20");
        font10B = Font.decode("Times-Bold-20");

        // Everything in this class is drawn at scaleFactor times the report size, which is 1200 by
        // 1360 pixels. comp must be displayable, because Component.createImage returns null
        // otherwise.
        image = comp.createImage(scaleFactor * RPTW, scaleFactor * RPTH);
        imageGraphics = (Graphics2D) image.getGraphics();

        fm = imageGraphics.getFontMetrics();

        // Antialiasing is switched off, so lines, fills and text are drawn with hard pixel edges.
        imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        imageGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        return;
    }
}
