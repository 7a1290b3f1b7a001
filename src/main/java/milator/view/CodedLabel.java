package milator.view;

/** Abstract of a coded value with a label. */
public class CodedLabel implements TextLabel {
	short code;
	String label;
	/**
	 * Keeps a short code beside the text shown; adapters use only the label.
	 */
	public CodedLabel(short code, String label) {
		this.code = code;
		this.label = label;
	}
	public short getCode() {
		return code;
	}
	@Override
	public String getLabel() {
		return label;
	}
}
