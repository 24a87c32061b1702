/*
 * Dialog that shows a chart panel beside a vertical slider that pans the owner's y axis up and
 * down without changing its span. buildUi reads the owner's current range bounds once, builds the
 * slider over that range starting at its midpoint, and registers the dialog as the listener for
 * both the slider and the close button. stateChanged then shifts the axis relative to those saved
 * bounds.
 */
package telleRa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

/**
 * 对比Dialog
 * Both analysers' charts: the chart's panel without mouse actions and the frame to size by are
 * passed in.
 * 
 *
 */
public class CompareDialog extends JDialog implements ActionListener,ChangeListener{


	public static final long serialVersionUID = -2587052681008112455L;
	
	RealtimeChart owner;
	ChartPanel chartPanel;
	JFrame frame;
	
	JSlider slider;
	
	int middle =0;
	
	public int upperBound=0;
	
	public int lowerBound=0;
	
	public CompareDialog(RealtimeChart owner, ChartPanel chartPanel, JFrame frame) {
		this.owner = owner;
		this.chartPanel = chartPanel;
		this.frame = frame;
		this.setTitle(Resources.bundle.getString("compareChart"));
		setIconImage(Toolkit.getDefaultToolkit().createImage("resources/analysis.png"));
		buildUi();

	}
	
	public void buildUi() {
		
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Full width minus 20 pixels and two thirds of the height of the frame.
		this.setSize(frame.getWidth() - 20 ,(frame.getHeight()*2/3));
		
		// The bounds are truncated to int and captured only here, so every later slider move is
		// measured from these original values, not from the last shift.
		lowerBound = (int)owner.rangeAxis.getLowerBound();
		upperBound = (int)owner.rangeAxis.getUpperBound();
		// This is the midpoint of the bounds. Example: bounds 0..20 give middle 10.
		middle = lowerBound + (upperBound-lowerBound)/2;
		
		int space;
		
		// Tick spacing is one tenth of the span, rounded, with a floor of 1: a span of 20 gives 2,
		// while a span of 3 rounds to 0 and becomes 1.
		space = Math.round((upperBound-lowerBound)*1.f/10);
		
		space = space<1?1:space;
		
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		
		slider = new JSlider(JSlider.VERTICAL, lowerBound, upperBound, middle); 
		this.getContentPane().add(slider,BorderLayout.WEST);
		slider.setMajorTickSpacing(space);
		slider.setMinorTickSpacing(space);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		slider.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		slider.setPaintTrack(true);
		slider.addChangeListener(this);
		
		this.getContentPane().add(chartPanel, BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		((FlowLayout)panel.getLayout()).setAlignment(FlowLayout.RIGHT);
		
		closeButton = new JButton(Resources.bundle.getString("close"));
		closeButton.addActionListener(this);
		panel.add(closeButton);
		
		this.getContentPane().add(panel, BorderLayout.SOUTH);
		
	}
	/**
	 * Assigned in buildUi and compared in actionPerformed to recognise the close click.
	 */
	public JButton closeButton;
	
	@Override
	public void stateChanged(ChangeEvent e) {
		
		if(e.getSource() == slider) {   //选中刻度改变时进入
			// The offset from the midpoint moves both bounds equally; with bounds 0..20 and middle
			// 10, a slider value of 14 gives an axis of 4..24.
			double diff = ((double)(slider.getValue()))-middle;
			owner.rangeAxis.setUpperBound(diff+upperBound);
			owner.rangeAxis.setLowerBound(diff+lowerBound);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == closeButton) {
			this.dispose();
		}
	}

}
