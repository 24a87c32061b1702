/*
 * Keeps one owner text field in step with one member of owner.currentAgent.options: any insert,
 * remove or attribute change runs apply, which checks the text and stores it when it passes.
 * Decimal fields go through readFloatText, address fields through checkIp, the mac field through
 * InputValidator's static pattern, and port text is split and parsed as integers; ids 3 and 4 are
 * copied unchecked. Any path in apply that does not return early ends in owner.markChanged. That
 * includes decimal fields whose text was rejected, because a null from readFloatText does not
 * return.
 */
package telleRa;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Validates an edited text field and copies its text into the settings.
 *  
 *
 */
public class FieldChangeListener implements DocumentListener{
	/**
	 * fieldId picks which owner text field is checked and which owner.currentAgent.options member receives
	 * its text.
	 */
	MediaAgentsPanel owner;
	int fieldId = 0;
	/**
	 * Each listener is bound to one owner panel and one field id for its whole life.
	 */
	public FieldChangeListener(MediaAgentsPanel frm,int id){
		owner = frm;
		this.fieldId = id;
	}
	
	/**
	 * Runs on every document change, so each keystroke is checked. Rejected text shows a dialog,
	 * moves focus back and leaves the stored value unchanged. Does nothing until owner.currentAgent is
	 * set.
	 */
	public synchronized  void apply() {
		if(owner.currentAgent== null){
			return;
		}
		if(this.fieldId==0){
			String v = this.readFloatText(owner.mrField);
			if(v!=null){
				owner.currentAgent.options.level=v;
			}
		}else if(this.fieldId==1 ){
				try{
					// Empty text skips the pattern and is stored as is.
					if(owner.dstMacField.getText().length()>0){
						// Any match of macPattern counts as an error; empty text is stored
						// without checking.
						InputValidator.macMatcher = InputValidator.macPattern.matcher(owner.dstMacField.getText());
						if( InputValidator.macMatcher.find()){
						  JOptionPane.showMessageDialog(owner, "mac input error", "Warnnig", JOptionPane.ERROR_MESSAGE);
						  owner.dstMacField.requestFocus();
						  return;
						}
					}
					owner.currentAgent.options.tag=owner.dstMacField.getText();
				}catch(Exception e){
					JOptionPane.showMessageDialog(owner, "mac input error", "Warnnig", JOptionPane.ERROR_MESSAGE);
				    owner.dstMacField.requestFocus();
				    return;
				}		
		}else if(this.fieldId==2){
		     // A true result means the text was rejected; the stored value is left as it was.
		     if(this.checkIp(owner.dstIpField, owner.currentAgent.options.tag2)){
			        return;
		     }
		    owner.currentAgent.options.tag2 = owner.dstIpField.getText();
		}else if(this.fieldId==3){
			owner.currentAgent.options.name1 = owner.audioFileField.getText();			
		}else if(this.fieldId==4){
			owner.currentAgent.options.name2 = owner.videoFileField.getText();
		}else if(this.fieldId==5){
			if(this.checkIp(owner.ipRangeStartField, owner.currentAgent.options.text4)){
				return;
			}
			owner.currentAgent.options.text4 = owner.ipRangeStartField.getText(); 
		}else if(this.fieldId==6){
			if(this.checkIp(owner.ipRangeEndField, owner.currentAgent.options.text3)){
				return;
			}		
			owner.currentAgent.options.text3 = owner.ipRangeEndField.getText(); 
		}else if(this.fieldId==7){
			try{
				if(owner.portField.getText().length()>0){
					// The trimmed text is split on spaces and semicolons, so "80; 443" yields 80
					// and 443. A token such as "8a" makes Integer.valueOf throw, and the text is
					// then not stored.
					StringTokenizer items = new StringTokenizer(owner.portField.getText().trim(), " ;");
				     while(items.hasMoreTokens()){
				    	 Integer.valueOf(items.nextToken());
				     }
				}
			   owner.currentAgent.options.text2 = owner.portField.getText();
			}catch(Exception e){
				 JOptionPane.showMessageDialog(owner, "only '0-9' can be accepted", "Warnnig", JOptionPane.ERROR_MESSAGE);
			     owner.portField.requestFocus();
			     return;
			}
		}else if(this.fieldId==8){
			String v = this.readFloatText(owner.throughputField);
			if(v!=null){
				owner.currentAgent.options.hostName=v;
			}
		}else if(this.fieldId==9){
			String v = this.readFloatText(owner.rtpLossField);
			if(v!=null){
				owner.currentAgent.options.port=v;
			}
		}else if(this.fieldId==10){
			String v = this.readFloatText(owner.rtpJitterField);
			if(v!=null){
				owner.currentAgent.options.path=v;
			}
		}else if(this.fieldId==11){
			String v = this.readFloatText(owner.rtpDelayField);
			if(v!=null){
				owner.currentAgent.options.query=v;
			}
		}else if(this.fieldId==12){
			String v = this.readFloatText(owner.mdiDfField);
			if(v!=null){
				owner.currentAgent.options.ref=v;
			}
		}else if(this.fieldId==13){
			String v = this.readFloatText(owner.mdiLrField);
			if(v!=null){
				owner.currentAgent.options.timeout=v;
			}
		}
		
		// Also reached when an id matches no branch.
		owner.markChanged();
	}
	
	/**
	 * Returns the text when it is empty or Float.valueOf accepts it; otherwise it shows the
	 * dialog, refocuses the field and returns null. The test is whatever Float.valueOf accepts, so
	 * "1e3" passes and is stored exactly as typed.
	 */
	public String readFloatText(JTextField field){
		try{
		       if(field.getText().length()>0){
				  Float.valueOf(field.getText());  
		       }
		       return field.getText();
		}catch(Exception e){
		     JOptionPane.showMessageDialog(owner, "only '0-9' and '.' can be accepted", "Warnnig", JOptionPane.ERROR_MESSAGE);
		     field.requestFocus();
		}
		return null;
	}
	
	/**
	 * Returns true when the text is rejected, that is, when ipPattern finds a match; empty
	 * text passes.
	 */
	public boolean checkIp(JTextField field,String current){
		if(field.getText().length()>0){
			// The matcher lives in a static InputValidator field shared by every listener
			// instance.
			InputValidator.ipMatcher = InputValidator.ipPattern.matcher(field.getText());
			if( InputValidator.ipMatcher.find()){
			  JOptionPane.showMessageDialog(owner, "ip input error", "Warnnig", JOptionPane.ERROR_MESSAGE);
			  field.requestFocus();
			  return true;
			}
		}
		return false;
	}
	
	/**
	 * All three document events lead to the same full check and store.
	 */
	public void insertUpdate(DocumentEvent e) {
		apply();
		
	}

	public void removeUpdate(DocumentEvent e) {
		apply();
	}

	public void changedUpdate(DocumentEvent e) {
		apply();
	}

}
