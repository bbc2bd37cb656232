// Stand-in for the chart library, which no registry serves (see README): not the library's own code.
package com.belnevo.chartfx.desktop.design;

import com.belnevo.chartfx.standin.StandInBean;
import com.belnevo.chartfx.standin.StandInDesign;

import java.awt.Color;
import java.awt.Graphics2D;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Random;

/**
 * Stand-in for the chart library's desktop chart design, which no registry serves: a bar chart,
 * one bar for each data value, scaled to the plot area.
 */
public class ChartFXDesign extends StandInDesign {

	public ChartFXDesign() {
		super("Chart", "Chart", "chart");
	}

	protected StandInBean create() {
		return new Chart();
	}

	public static class Chart extends StandInBean {
		private static final long serialVersionUID = 1L;

		private int[] values = { 30, 50, 70, 40, 60, 80 };

		public Chart() {
			super("Chart", 400, 300);
		}

		public void generateRandomData() {
			Random random = new Random();

			for (int i = 0; i < values.length; i++) {
				values[i] = 1 + random.nextInt(100);
			}
		}

		protected void paintPlot(Graphics2D g, int x, int y, int width, int height) {
			int max = 1;

			for (int value : values) {
				max = Math.max(max, value);
			}

			int barWidth = width / values.length;
			g.setColor(new Color(70, 110, 180));

			for (int i = 0; i < values.length; i++) {
				int barHeight = height * values[i] / max;
				g.fillRect(x + i * barWidth + 2, y + height - barHeight, barWidth - 4, barHeight);
			}
		}
	}

	public static class ChartBeanInfo extends SimpleBeanInfo {
		@Override
		public PropertyDescriptor[] getPropertyDescriptors() {
			return StandInBean.describe(Chart.class);
		}
	}
}
