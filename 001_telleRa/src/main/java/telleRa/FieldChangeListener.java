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
	 * fieldId picks which owner text field is checked and which owner._$70._$20 member receives
	 * its text.
	 */
	MediaAgentsPanel owner;
	int fieldId = 0;
	public FieldChangeListener(MediaAgentsPanel frm,int id){
		owner = frm;
		this.fieldId = id;
	}
	
	/**
	 * Runs on every document change, so each keystroke is checked. Rejected text shows a dialog,
	 * moves focus back and leaves the stored value unchanged. Does nothing until owner._$70 is
	 * set.
	 */
	public synchronized  void apply() {
		if(owner._$70== null){
			return;
		}
		if(this.fieldId==0){
			String v = this.readFloatText(owner._$36);
			if(v!=null){
				owner._$70._$20._$13=v;
			}
		}else if(this.fieldId==1 ){
				try{
					if(owner._$48.getText().length()>0){
						// Any match of the _$13 pattern counts as an error; empty text is stored
						// without checking.
						InputValidator._$9 = InputValidator._$13.matcher(owner._$48.getText());
						if( InputValidator._$9.find()){
						  JOptionPane.showMessageDialog(owner, "mac input error", "Warnnig", JOptionPane.ERROR_MESSAGE);
						  owner._$48.requestFocus();
						  return;
						}
					}
					owner._$70._$20._$11=owner._$48.getText();
				}catch(Exception e){
					JOptionPane.showMessageDialog(owner, "mac input error", "Warnnig", JOptionPane.ERROR_MESSAGE);
				    owner._$48.requestFocus();
				    return;
				}		
		}else if(this.fieldId==2){
		     if(this.checkIp(owner._$47, owner._$70._$20._$10)){
			        return;
		     }
		    owner._$70._$20._$10 = owner._$47.getText();
		}else if(this.fieldId==3){
			owner._$70._$20._$8 = owner._$32.getText();			
		}else if(this.fieldId==4){
			owner._$70._$20._$7 = owner._$34.getText();
		}else if(this.fieldId==5){
			if(this.checkIp(owner._$30, owner._$70._$20._$4)){
				return;
			}
			owner._$70._$20._$4 = owner._$30.getText(); 
		}else if(this.fieldId==6){
			if(this.checkIp(owner._$29, owner._$70._$20._$3)){
				return;
			}		
			owner._$70._$20._$3 = owner._$29.getText(); 
		}else if(this.fieldId==7){
			try{
				if(owner._$27.getText().length()>0){
					// Tokens split on spaces or ';' must each parse as Integer: "1 2;3" passes and
					// "1,2" does not. The untrimmed text is what gets stored.
					StringTokenizer items = new StringTokenizer(owner._$27.getText().trim(), " ;");
				     while(items.hasMoreTokens()){
				    	 Integer.valueOf(items.nextToken());
				     }
				}
			   owner._$70._$20._$2 = owner._$27.getText();
			}catch(Exception e){
				 JOptionPane.showMessageDialog(owner, "only '0-9' can be accepted", "Warnnig", JOptionPane.ERROR_MESSAGE);
			     owner._$27.requestFocus();
			     return;
			}
		}else if(this.fieldId==8){
			String v = this.readFloatText(owner._$24);
			if(v!=null){
				owner._$70._$20._$26=v;
			}
		}else if(this.fieldId==9){
			String v = this.readFloatText(owner._$23);
			if(v!=null){
				owner._$70._$20._$24=v;
			}
		}else if(this.fieldId==10){
			String v = this.readFloatText(owner._$22);
			if(v!=null){
				owner._$70._$20._$22=v;
			}
		}else if(this.fieldId==11){
			String v = this.readFloatText(owner._$21);
			if(v!=null){
				owner._$70._$20._$20=v;
			}
		}else if(this.fieldId==12){
			String v = this.readFloatText(owner._$20);
			if(v!=null){
				owner._$70._$20._$18=v;
			}
		}else if(this.fieldId==13){
			String v = this.readFloatText(owner._$19);
			if(v!=null){
				owner._$70._$20._$16=v;
			}
		}
		
		// A rejected float field still reaches this call, because readFloatText reports rejection
		// by returning null; other rejections return before it. Ids outside 0 to 13 only reach
		// this call.
		owner._$1();
	}
	
	public String readFloatText(JTextField field){
		try{
		       // Empty text is accepted. Float.valueOf also accepts forms such as "1e3" or "NaN",
		       // and surrounding spaces.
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
	 * Returns true when the text is rejected, that is, when the _$12 pattern finds a match; empty
	 * text passes.
	 */
	public boolean checkIp(JTextField field,String current){
		if(field.getText().length()>0){
			InputValidator._$8 = InputValidator._$12.matcher(field.getText());
			if( InputValidator._$8.find()){
			  JOptionPane.showMessageDialog(owner, "ip input error", "Warnnig", JOptionPane.ERROR_MESSAGE);
			  field.requestFocus();
			  return true;
			}
		}
		return false;
	}
	
	public void insertUpdate(DocumentEvent e) {
		apply();
		
	}

	public void removeUpdate(DocumentEvent e) {
		apply();
	}

	/**
	 * All three events take the same path, so any change re-validates the whole field.
	 */
	public void changedUpdate(DocumentEvent e) {
		apply();
	}

}
