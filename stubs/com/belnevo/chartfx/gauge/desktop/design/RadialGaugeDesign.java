// Stand-in for the chart library, which no registry serves (see README): not the library's own code.
package com.belnevo.chartfx.gauge.desktop.design;

import com.belnevo.chartfx.standin.StandInBean;
import com.belnevo.chartfx.standin.StandInDesign;

import java.awt.Color;
import java.awt.Graphics2D;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Stand-in for the chart library's desktop radial gauge design, which no registry serves: a dial
 * over the scale from minimum to maximum, with a needle at the value.
 */
public class RadialGaugeDesign extends StandInDesign {

	public RadialGaugeDesign() {
		super("Radial Gauge", "RadialGauge", "gauge");
	}

	protected StandInBean create() {
		return new RadialGauge();
	}

	public static class RadialGauge extends StandInBean {
		private static final long serialVersionUID = 1L;

		private int minimum = 0;
		private int maximum = 100;
		private int value = 40;

		public RadialGauge() {
			super("Radial Gauge", 300, 300);
		}

		public int getMinimum() {
			return minimum;
		}

		public void setMinimum(int minimum) {
			this.minimum = minimum;
		}

		public int getMaximum() {
			return maximum;
		}

		public void setMaximum(int maximum) {
			this.maximum = maximum;
		}

		public void generateRandomData() {
			value = minimum + (int) (Math.random() * (maximum - minimum));
		}

		/**
		 * The dial sweeps 270 degrees, from the minimum at the lower left to the maximum at the
		 * lower right.
		 */
		protected void paintPlot(Graphics2D g, int x, int y, int width, int height) {
			int size = Math.min(width, height);
			int centreX = x + width / 2;
			int centreY = y + height / 2;
			double angle = Math.toRadians(225 - 270.0 * (value - minimum) / (maximum - minimum));

			g.setColor(Color.DARK_GRAY);
			g.drawArc(centreX - size / 2, centreY - size / 2, size, size, -45, 270);
			g.drawString(String.valueOf(minimum), centreX - size / 3, centreY + size / 3);
			g.drawString(String.valueOf(maximum), centreX + size / 4, centreY + size / 3);

			g.setColor(Color.RED);
			g.drawLine(centreX, centreY, centreX + (int) (Math.cos(angle) * size * 0.4), centreY - (int) (Math.sin(angle) * size * 0.4));
		}
	}

	public static class RadialGaugeBeanInfo extends SimpleBeanInfo {
		@Override
		public PropertyDescriptor[] getPropertyDescriptors() {
			return StandInBean.describe(RadialGauge.class, "minimum", "maximum");
		}
	}
}
