/*
 * Static driver routines that run the ENSDF, spreadsheet and LaTeX tools against files at fixed
 * per-platform paths. main calls only record_operation. That routine copies an ENSDF dataset line
 * by line. After each gamma record that has a relative intensity, it turns any $I(ce...)
 * continuation values into scaled comment lines and writes them after that gamma's block. Other
 * routines exercise DRI estimation, spreadsheet-to-ENSDF conversion, an Excel-to-longtable export
 * and its reverse, and text rewriting of quoted names; they share no state except writeHead and
 * writeTail, which bracket a LaTeX document.
 */
package privavik.main;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.FindValue;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.config.NDSConfig;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DRIRule;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaDRIEstimator;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.Util;
import privavik.xls2ens.ColumnOperation;
import privavik.xls2ens.XLS2ENS;

import excelapi.excel.Excel;
import excelapi.excel.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public class Test {
	

	/**
	 * Only record_operation runs; each other routine is reached only by changing this call.
	 */
	public static void main(String[] arg) throws IOException {
		record_operation();
	}
	
	public static void test3() throws IOException {
		
	    // Translator is initialised before any ENSDF is loaded, as every ENSDF-reading routine
	    // here does first.
	    Translator.init();
		
		//setup files
		String filePath = String.format("%scheck.ens",defaultInAndOutDirs()[0]);
		// The dataset comes from check.ens in the default input directory, and the result is
		// written to test.ens in that same directory.
		Run run = new Run();
		//load data
		run.loadENSDF(filePath);
		ENSDFWrap ensWrap = run.getENSDF();
		
		//create DRI estimator
		GammaDRIEstimator driEstimator = new GammaDRIEstimator();
		
		Vector<DRIRule> rulesV = new Vector<DRIRule>();
		DRIRule rule = new DRIRule();
		float minP = 5f;
		float maxP = 20f;
		float maxRI = 100f;
		// With minP=5, maxP=20 and maxRI=100 this gives a = 20*5*100/15 ≈ 666.7 and b = 5*100/15 ≈
		// 33.3.
		float a = maxP*minP*maxRI/(maxP-minP);
		float b = minP*maxRI/(maxP-minP);
		//minP and maxP
		rule.setDefaultFunc(5, 20);
		// The rule list holds a single rule whose default function uses the same bounds as minP
		// and maxP.
		rulesV.add(rule);
		
		Vector<GammaWrap> gammasV = new Vector<GammaWrap>();
		Vector<String> candDRIs = new Vector<String>();
		// Selects gammas that have a relative intensity string but an empty DRI string, which are
		// the ones a DRI estimate would fill.
		for (GammaWrap gam:ensWrap.gammaWrapsV()) {
			if (gam.RIS().length()>0 && gam.DRIS().isEmpty()) {
				gammasV.add(gam);
			}
		}
		
		// Rules are applied to the whole wrapped dataset, so the write that follows reflects
		// whatever DRI values the estimator set.
		driEstimator.applyDRIRules(ensWrap, rulesV);
		run.writeENSDF(ensWrap, String.format("%stest.ens",defaultInAndOutDirs()[0]));
		
	}
	
	static void test1() {
		// A single fixed-column gamma record for 35P, with energy 392.2 and uncertainty 4,
		// relative intensity 100 and uncertainty 5, and multipolarity [M1,E2].
		String s = " 35P   G   392.2   4  100     5 [M1,E2]                                     A   ";
		Vector<String> linesV = new Vector<String>();
		linesV.add(s);
		try {
			Gamma gam = new Gamma();
			gam.setValues(linesV);
			GammaWrap gw = new GammaWrap(gam,"35P");
			// The operation text starts with "/", so ColumnOperation receives an operator-led
			// expression for the EG column; CC is defined in the map below as value 0.5 with
			// uncertainty string 2.
			String colOps = "/1.23*(2+CC)";
			ColumnOperation colOp = new ColumnOperation("EG",null,colOps);
			HashMap<String,SDS2XDX> nameValueMap = new HashMap<>();
			nameValueMap.put("CC", new SDS2XDX("0.5","2"));
			
			// Printing the wrapper before and after doSingleRecordOperation shows the effect of
			// the column operation on the record.
			System.out.println("1# EG="+gw);
			XLS2ENS x2e = new XLS2ENS();
			x2e.doSingleRecordOperation(colOp, gw);
			
			System.out.println("2# EG="+gw);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Default input and output directories
	 * @return  { infilePath, outfilePath }
	 */
	static String[] defaultInAndOutDirs() {
		// The array starts empty, so a failure while reading or upper-casing os.name returns a
		// zero-length array rather than null.
		String[] out = new String[0];
		try {
			String infilePath = "";
			String outfilePath = "";
			String os = System.getProperty("os.name").toUpperCase();
			// Any OS name beginning with WIN selects the drive-letter paths and every other OS
			// selects the POSIX paths; in both cases the input and output entries are identical.
			if (os.startsWith("WIN")) {
				infilePath = "H:\\work\\evaluation\\ENSDF\\check\\";
				outfilePath = "H:\\work\\evaluation\\ENSDF\\check\\";
			} else {
				infilePath = "/Users/evaluator/work/evaluation/ENSDF/check/";
				outfilePath = "/Users/evaluator/work/evaluation/ENSDF/check/";
			}
			out = new String[] {infilePath, outfilePath};
		} catch (Exception e) {
			return out;
		}
		return out;
	}
	
	/**
	 * The whole input is echoed to output.ens in order. Lines are only added: the comment lines
	 * built for a gamma are held in newGamComLinesV and flushed just before the next L or G
	 * record, or at end of file.
	 */
	static void record_operation() {
		PrintWriter out = null;
		try {
			
			Translator.init();
			
			String os = System.getProperty("os.name").toUpperCase();
			String infilePath = "";
			String outfile = "";
			
			String infilename = "Gd151_ec_decay_17.609_h.ens";
	
			String indir = "";
			String outdir = "";
			String dirSep = "";
			if (os.startsWith("WIN")) {
				indir = "H:\\work\\evaluation\\ENSDF\\A151\\finished\\Gd151\\";
				outdir = "H:\\work\\evaluation\\ENSDF\\check\\";
				dirSep = "\\";
			}
			else {
				indir = "/Users/evaluator/work/evaluation/ENSDF/A151/finished/Gd151/";
				outdir = "/Users/evaluator/work/evaluation/ENSDF/check/";
				dirSep = "/";
			}
			infilePath = indir + infilename;
			outfile = outdir + "output.ens";
			
			// The output file is created or truncated before the input is read, so a missing or
			// empty input still leaves an empty output.ens.
			out = new PrintWriter(new File(outfile));
			ENSDF ens = null;
			Vector<String> linesV = new Vector<String>();
			if (!infilename.isEmpty()) {
				File file = new File(infilePath);
				linesV = Str.readFile(file);
				if (linesV.size()>0) {
					ens = new ENSDF();
					ens.setValues(linesV);
				}
			}
			
			// An empty input file leaves ens null, and the method closes the empty output and
			// stops.
			if  (ens==null) {
				out.close();
				return;
			}
			
			Level currLev=null;
			Gamma currGam = null;
			// levIndex and gamIndex walk the parsed ENSDF object in step with the raw lines, which
			// holds only while L and G records appear in the text in the same order as levelAt,
			// unpGammaAt and gammaAt return them.
			int levIndex = 0;
			int gamIndex = 0;
			
			
			String ceIName = "I(ce";
			// The order of this list sets both the search order in each $I(ce line and the order
			// and grouping of the emitted comments.
			ArrayList<String> nameList = new ArrayList<>(Arrays.asList("I(ceK)","I(ceL)","I(ceM)",
												"I(ceN)","I(ceO)",
												"I(ceL1)","I(ceL2)","I(ceL3)",
												"I(ceM1)","I(ceM2)","I(ceM3)",
												"I(ceN1)","I(ceN2)","I(ceN3)"));
			Vector<String> newGamComLinesV = new Vector<>();
			String NUCID = ens.nucleus().nameENSDF();
			// These are static SDS2XDX settings, so they affect every value formatted afterwards
			// in this run, not only in this method.
			SDS2XDX.setIsUseNormEPByDefault(true);
			SDS2XDX.setExpFormatLimitSmallNumber(1e-04);
			String tempS = "";
			for (int i=0; i<linesV.size(); i++) {
				String line = linesV.get(i);
				// gammaAt is indexed per level, so gamIndex restarts at each level record; pending
				// comments for the previous gamma are written before the level line so they stay
				// in that gamma's block.
				if (EnsdfUtil.isRecordLine(line, "L")) {
					//a level record
					currLev = ens.levelAt(levIndex);
					gamIndex = 0;
					levIndex++;
					
					if (newGamComLinesV.size()>0) {
						for (String s:newGamComLinesV) {out.write(s+"\n");}
						newGamComLinesV.clear();
					}
					out.write(line+"\n");
					
				} else if (EnsdfUtil.isRecordLine(line, "G")) {
					
					// A new gamma record closes the previous gamma's block, so its pending
					// comments go out before this record line.
					if (newGamComLinesV.size()>0) {
						for (String s:newGamComLinesV) {out.write(s+"\n");}
						newGamComLinesV.clear();
					}
					
					//a gamma record
					if (currLev==null) {
						// Gammas met before the first level record are taken from the
						// unplaced-gamma list of the dataset.
						currGam = ens.unpGammaAt(gamIndex);
					} else {
						currGam = currLev.gammaAt(gamIndex);
					}
					gamIndex++;
										
					String ris = currGam.RIS();
					String dris = currGam.DRIS();
					
					newGamComLinesV.clear();
					//process the case where I(ce) comments are needed
					if (ris.length()>0) {
						out.write(line+"\n");
						
						String text = "";
						int lineIndex = 0;
						HashMap<String, String> tempMap = new HashMap<>();
						// j may reach linesV.size() so that lineIndex records "past the end"; the
						// break on the next line stops the loop before any out-of-range get.
						for (int j=i+1; j<=linesV.size(); j++) {
							lineIndex = j;
							// past the last line: the outer loop resumes after the end of the file
							if (j==linesV.size()) break;
							String tempLine = linesV.get(j);
							String lineType = EnsdfUtil.getENSDFLineType(tempLine).toUpperCase();
							char c1 = lineType.charAt(0);
							char c2 = lineType.charAt(1);
							char c3 = lineType.charAt(2);
							// Blank lines inside a gamma block are copied and skipped before the
							// record-type test, so they do not end the block.
							if (tempLine.trim().length()==0) {
								out.write(tempLine+"\n");
								continue;
							}
							//stop at the next primary record or a non-gamma line
							if ((c1==' ' && c2==' ') || c3!='G') {
								break;
							}
							// The first nine columns hold the nucleus and record-type fields, so
							// the comment text starts at index 9.
							String body = tempLine.substring(9).trim();
							
							// Only lines whose text begins with "$I(ce" are searched for values;
							// every other continuation line is copied untouched by the else
							// branch.
							if (body.startsWith("$"+ceIName)) {
								//found a $I(ce) line
								FindValue fv = new FindValue();
								// Every shell name is looked up in the same line, so one line can
								// yield several shells; a shell found again in a later line
								// replaces its earlier map entry.
								for (String name:nameList) {
									fv.findValueInLine(tempLine, name);
									// Only names for which FindValue can produce a value are
									// converted, so a shell named without a usable number gives no
									// comment.
									if (fv.canGetX()) {
										//found a valid I(ce) value
										String s = fv.s();
										String ds = fv.ds();
										SDS2XDX sx1 = new SDS2XDX(s,ds);
										// The error limit is set before the arithmetic so that the
										// quotient and product below are rounded under it.
										sx1.setErrorLimit(50);
										// Each value is divided by the gamma's RI with its
										// uncertainty, then multiplied by 9.03e-02 with
										// uncertainty 3e-3.
										sx1 = sx1.divided(ris,dris);
										sx1 = sx1.multiply(9.03e-02,3e-3);
										// Strips "I(ce" and the closing parenthesis, e.g.
										// "I(ceL1)" gives "L1", so the label becomes
										// "###|a(L1)exp".
										tempS = name.substring(4, name.length()-1);
										tempS = EnsdfUtil.printValueAsComment("###|a("+tempS+")exp", sx1.s(), sx1.ds());
										tempMap.put(name, tempS);
									}
								}
								// The source line is always copied as is; only the new comment
								// lines built from it are added.
								out.write(tempLine+"\n");
							} else {
								out.write(tempLine+"\n");
							}
						}
						// Shells are grouped onto separate comment lines in nameList order. For
						// example, with K, L, L1, L2 and M1 found: K and L share a line; L1 ends
						// it because its length differs; M1 ends the L1, L2 group because its
						// letter differs. The result is "$Adopted" lines for K, L, then L1, L2,
						// then M1.
						if (tempMap.size()>0) {
							String prevShell = "";
							for (String name:nameList) {
								tempS = tempMap.get(name);
								if (tempS==null || tempS.trim().isEmpty()) continue;
								String shell = name.substring(4, name.length()-1);
								// A new group starts when the shell name length changes (single
								// letters versus subshells), or when a two-character subshell
								// changes its leading letter; with an empty text nothing is
								// flushed.
								if (shell.length() != prevShell.length() ||
									(shell.length()==2 && shell.charAt(0)!=prevShell.charAt(0)) ) {
									if (text.length()>0) {
										// Each entry is appended with ", ", so the separator after
										// the last entry is removed before the line is built.
										if (text.endsWith(", ")) {text = text.substring(0,text.length()-2);}
										text = "$Adopted "+text;
										// The group text becomes gamma comment lines with this
										// dataset's NUCID.
										newGamComLinesV.addAll(Str.makeENSDFLines(NUCID, " cG ",text));
										text = "";
									}					
								}
								text += tempS+", ";
								prevShell = shell;
							}
						}
						// Flushes the last group, which the loop above never closes.
						if (text.length()>0) {
							if (text.endsWith(", ")) {text = text.substring(0,text.length()-2);}
							text = "$Adopted "+text;
							newGamComLinesV.addAll(Str.makeENSDFLines(NUCID, " cG ",text));
						}
						
						if (lineIndex>0) i = lineIndex-1;
					} else {
						out.write(line+"\n");
					}
				} else {
					out.write(line+"\n");
				}
				
			}
			// comment lines built for the file's last gamma
			for (String s:newGamComLinesV) {out.write(s+"\n");}
			// The file's last gamma has no following record to trigger the flush, so its comments
			// are written after the copy loop.
			System.out.println("Done");
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Closing on failure flushes whatever was written before the exception into
			// output.ens.
			if (out!=null) out.close();
		}
	}
	
	/**
	 * Converts the Data_by_gamma sheet of a workbook to ENSDF in output.ens. Gammas are matched
	 * against a reference ENSDF in the parent of the docu directory.
	 */
	static void x2e_test() {
		
		try {
			
			Translator.init();
			String os = System.getProperty("os.name").toUpperCase();
			String infilePath = "";
			String outfile = "";
			String refFilePath = "";
			String infilename = "1962HA24.xlsx";
			String refFilename = "Gd151_ec_decay_17.609_h_with_TI_for_IceK.ens";
			String datasheet = "Data_by_gamma";
			String dir = "";
			String dirSep = "";
			if (os.startsWith("WIN")) {
				dir = "H:\\work\\evaluation\\ENSDF\\A151\\finished\\Gd151\\docu\\";
				dirSep = "\\";
			}
			else {
				dir = "/Users/evaluator/work/evaluation/ENSDF/A151/finished/Gd151/docu/";
				dirSep = "/";
			}
			infilePath = dir + infilename;
			outfile = dir + "output.ens";
			// The reference path goes up one level from the workbook's directory, using the
			// platform separator chosen above.
			refFilePath = dir+".."+dirSep+refFilename;
			
			PrintWriter out = new PrintWriter(new File(outfile));
			
			XLS2ENS x2e = new XLS2ENS(infilePath);
			
			MassChain refData = null;
			if (!refFilename.isEmpty()) {
				File refFile = new File(refFilePath);
				refData = new MassChain();
				refData.load(refFile);
				// Only the first dataset of the reference mass chain is used; if the file holds
				// none, no reference is set.
				if (refData.nENSDF()>=1) {
					x2e.setReferenceDataset(new ENSDFWrap(refData.getENSDF(0)));
				}
			}
			// The control object belongs to x2e, so these settings take effect in the parse calls
			// below.
			DataControl control = x2e.getControl();
			SDS2XDX.setIsUseNormEPByDefault(true);
			control.setDeltaEGForMatching(2f);
			control.setOverridePlacement(true);
			control.setExactMatchDEG(true);
			control.setErrorLimit(99);
			// The real-uncertainty setting is applied for every input not named from 1982BA51;
			// with the current file name it is always set.
			if (infilename.startsWith("1982BA51")==false) {
				control.setRealUncForAll(true);
			}
			// Header and data sheets are parsed before anything is written, and the header is
			// written ahead of the data records.
			x2e.parseHeaderSheet("Header");
			x2e.parseDataSheet(datasheet);
			x2e.writeHeader(out);
			x2e.writeData(out);
			System.out.println(x2e.getMessage());
			System.out.println("Done");
			
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	static void test00(String[] s) {
		// Java passes the array reference by value, so this store is visible in the caller's
		// array; an empty array throws ArrayIndexOutOfBoundsException.
		s[0] = "hello";
	}
	
	/**
	 * For each spreadsheet row, prints every entry's value and uncertainty, then the SDS2XDX sum
	 * of that row's numeric values.
	 */
	static void test0() {
		
		String os = System.getProperty("os.name").toUpperCase();
		String filePath = "";
		if (os.contains("WINDOWS")) {
			filePath ="H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\test\\input1.xls";
		}
		else {
			filePath = "/Users/evaluator/work/evaluation/mytools/PRIVAVIK_Java/test/input1.xls";
		}
		
		try {
			String[][] data = Util.readExcelTable(filePath);
			System.out.println("test");
			for (int i=0; i<data.length; i++) {
				// A fresh accumulator per row keeps each printed total limited to its own row.
				SDS2XDX s2x = new SDS2XDX();
				s2x.setErrorLimit(99);
				for (int j=0; j<data[i].length; j++) {
					String s = data[i][j];
					String[] a = Util.parseDataEntry(s);
					String val="", unc="";
					// If parseDataEntry gives fewer than two parts or null, the exception is
					// swallowed and the missing parts stay empty strings.
					try {
						val = a[0];
						unc = a[1];
					} catch (Exception e) {
					}
					// Non-numeric entries are still printed but are left out of the row total.
					if (Str.isNumeric(val)) s2x = s2x.add(val, unc);
					System.out.print(String.format("%10s %10s", val, unc));
				}
				System.out.println(String.format("%30s%10s",s2x.s(),s2x.ds()));
					
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the LaTeX preamble up to and including \begin{document}; callers must close the
	 * document with writeTail after the body.
	 */
	public static void writeHead(Writer out) throws Exception {

		out.write("\\documentclass[10pt,letterpaper");
		// The landscape class option is added only when NDSConfig.portrait is false.
		if (!NDSConfig.portrait)
			out.write(",landscape");
		out.write("]{article}\n");

		out.write("\\usepackage{fancyhdr}\n");
		out.write("\\usepackage{supertabular}\n");
		out.write("\\renewcommand{\\sectionmark}[1]{\\markboth{#1}{}}\n");
		out.write("\\lhead{\\leftmark -\\thechappage \\ \\\\}\n");
		out.write("\\rhead{\\leftmark -\\thechappage \\ \\\\}\n");
		out.write("\\setlength{\\headwidth}{17.7cm}\n");
		out.write("\\setlength{\\textwidth}{18.2cm}\n");
		out.write("\\setlength{\\textheight}{23.0cm}\n");
		out.write("\\addtolength{\\hoffset}{-2.67cm}\n");
		out.write("\\addtolength{\\voffset}{-1.8cm}\n");
		out.write("\\setcounter{secnumdepth}{0}\n");
		out.write("\\usepackage{color}\n");
		out.write("\\usepackage{amsmath}\n");
		out.write("\\usepackage{pbox}\n");
		out.write("\\usepackage{amssymb}\n");
		out.write("\\usepackage{amsbsy}\n");
		out.write("\\usepackage{scalefnt}\n");
		out.write("\\usepackage{ifpdf}\n");
		out.write("\\usepackage{graphicx}\n");
		out.write("\\usepackage{multicol}\n");
		out.write("\\usepackage[colorlinks=true, linkcolor=blue, linktocpage=true,urlcolor=blue]{hyperref}\n");
		out.write("\\usepackage{longtable}\n");
		out.write("\\usepackage{needspace}\n");
		out.write("\\usepackage{eso-pic}\n");
		out.write("\\usepackage{mathptmx}\n");
		out.write("\\usepackage{multirow}\n");
		out.write("\\usepackage{lscape}\n");
		out.write("\\usepackage{textcomp}\n");
		out.write("\\usepackage{changepage}\n");
		out.write("\\usepackage{xfrac}\n");
		out.write("\\usepackage{txfonts}\n");
		out.write("\\setlength\\LTleft{0.in}\n");
		out.write("\\setlength\\LTright{0.in}\n");
		out.write("\\usepackage[absolute]{textpos}\n");
		out.write("\\setlength{\\TPHorizModule}{1cm}\n");
		out.write("\\setlength{\\TPVertModule}{1cm}\n");
		out.write("\\setcounter{LTchunksize}{40}\n");
		out.write("\\ifpdf\n");
		out.write("\\DeclareGraphicsRule{*}{mps}{*}{}\n");
		out.write("\\fi\n");

		out.write("\\makeatletter\n");
		out.write("%\\renewcommand{\\@dotsep}{100}\n");
		out.write("\\renewcommand{\\l@section}{\\@dottedtocline{2}{1em}{0em}}\n");
		out.write("\\renewcommand{\\l@subsection}{\\@dottedtocline{3}{2.5cm}{0em}}\n");

		out.write("\\renewcommand{\\hrulefill}{\\leavevmode \\leaders \\hrule \\@height 1pt \\hfill \\kern\\z@}\n");
		out.write("\\makeatother\n");
		out.write("\\renewcommand{\\underline}[1]{\\begin{tabular}{@{\\extracolsep{\\fill}}c@{\\extracolsep{\\fill}}}#1\\\\[-0.2cm]\\hrulefill\\end{tabular}}\n");
		out.write("\\renewcommand{\\footrulewidth}{1pt}\n");
		out.write("\\renewcommand{\\headrulewidth}{1pt}\n");
		out.write("\\addtolength{\\footskip}{-0.4cm}\n");
		out.write("\\let\\footnoterule\\relax\n");
		// The chappage counter starts at 1 and is stepped on each shipped-out page through
		// eso-pic, and the header styles print it beside the section mark.
		out.write("\\newcounter{chappage}\n");
		out.write("\\setcounter{chappage}{1}\n");
		out.write("\\AddToShipoutPicture{\\stepcounter{chappage}}\n");

		out.write("\\fancypagestyle{plain}{\\lhead{}\\rhead{}}\n");
		out.write("\\fancypagestyle{single}{\\lhead{\\leftmark \\ \\\\}\\rhead{\\leftmark \\ \\\\}}\n");
		out.write("\\fancypagestyle{bob}{\\lhead{\\leftmark -\\thechappage \\ \\\\}\\rhead{\\leftmark -\\thechappage \\ \\\\}}\n");
		out.write("\\begin{document}\n");
		out.write("\\fontsize{9}{10}\\selectfont\n");
		// Font dimension 2 is the interword space, so this widens word spacing by a factor of 1.3
		// for the current font.
		out.write("\\fontdimen2\\font=1.3\\fontdimen2\\font\n");

	}
	
	public static void writeTail(Writer out) throws Exception {
		out.write("\\end{document}\n");
	
	}
	
	/**
	 * Exports the first sheet of table-I.xlsx to text.tex as one or more longtables. Rows whose
	 * first cell is empty, numeric or "Z" are data; any other row is a footnote. A data row that
	 * follows footnotes starts the next table on a new page.
	 */
	static void test() {
		try {
			
			String os = System.getProperty("os.name").toUpperCase();
			String filePath = "";
			String fileName = "table-I.xlsx";
			boolean isOffice = os.contains("WINDOWS");
			if (isOffice) {
				filePath = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\test\\"+fileName;
			}
			else {
				filePath ="/users/evaluator/work/evaluation/mytools/PRIVAVIK_Java/test/"+fileName;
			}
			Excel xls = new Excel(filePath);
			Table table = xls.getTableOfSheetAt(0);
		
			
			int nrow = table.nRows();
			int ncol = table.nColumns();
			
			PrintWriter out = new PrintWriter(new File("text.tex"));
			//write columns
			ArrayList<String> columns = new ArrayList<>(Arrays.asList(
					"Z","N","$^A$X","E(keV)","J$^\\pi$","T$_{1/2}$","E$\\gamma$(keV)",
					"$\\lambda$","Decay mode","Reference"
					));
			ArrayList<String> widths = new ArrayList<>(Arrays.asList(
					"p{0.5cm}","p{0.5cm}","p{0.7cm}","p{1.8cm}","p{1.4cm}","p{2.4cm}","p{1.8cm}",
					"p{1.2cm}","p{2.8cm}","p{1.8cm}"
					));
			int nColumns = columns.size();
			writeHead(out);
			boolean done = false;
			// Data rows are read from index 2 on; the first two sheet rows are not exported.
			int start = 2;
			//split into partitions
			while (done==false && start<nrow) {
				//write long table
				
				out.write("\\begin{longtable}{");
				//write columns
				String headLine = "";	
				// The header line joins the column titles with "&"; the last width is written
				// prefixed with "c", giving "cp{1.8cm}" for the Reference column.
				for (int i=0; i<nColumns; i++) {
					String colName = columns.get(i);
					headLine += colName;
					if (i<nColumns-1) {headLine += "&";}
					if (i==nColumns-1) {
						out.write("c"+widths.get(i));
					}
					else out.write(widths.get(i));
					
				}
				out.write("}\n");
				out.write("\\hline\\\\[0.05cm]\n");
				out.write(headLine+"\\\\[.2cm]\n");
				out.write("\\hline\\\\[-0.2cm]\n");
				out.write("\\endfirsthead\n");
				// The continuation heading spans the ten columns listed above.
				out.write("\\multicolumn{10}{c}{longtable(Continued)}\\\\[0.1cm]\n");
				out.write("\\hline\\\\[0.05cm]\n");
				out.write(headLine+"\\\\[.2cm]\n");
				out.write("\\hline\\\\[-0.2cm]\n");
				out.write("\\endhead\n");
				
				
				//write line by line
				
				String s0="";
				String line = "";
				int nMultRow = 1;
				boolean isEmptyLine = true;
				boolean endOfLastTable = false;
				//store temp multiple rows
				HashMap<Integer, String> tempLinesMap = new HashMap<Integer, String>();
				Vector<String> footnotes = new Vector<String>();
				for (int i=start; i<nrow; i++) {
					line = "";
					//does it show the last row?
					if (i==nrow-1) {
						done = true;
					}
					//check Z or N value
					s0 = table.valueAt(i, 0).trim();	
					if (s0.isEmpty() || Str.isNumeric(s0) || s0.equals("Z")) {
						
						// A data row after footnotes marks the start of the next table; a repeated
						// "Z" header row is skipped by starting one row later.
						if (endOfLastTable) {
							start = i;
							//skip new header
							if (s0.equals("Z")) start=i+1;
							// the rows from start on still make the next partition
							done = false;
							break;
						}
						
						//this is data line
						tempLinesMap.clear();
						isEmptyLine = true;
						for (int j=0; j<nColumns; j++) {
							String s = table.valueAt(i, j);
							String colName = columns.get(j).toUpperCase();
							//special characters
							s = s.replace("$", "$^{\\$}$");
							s = s.replace("#", "$^{\\#}$").replace("&", "$^{\\&}$")
									.replace("%", "\\%").replace("@", "$^{@}$");
							s = s.replace("\u2020", "$^{\\dag}$").replace("\u2021", "$^{\\ddag}$")
									.replace("\u25C6", "$^{\\blacklozenge}$").replace("\u2666", "$^{\\blacklozenge}$");
							s = s.replace(">", "$>$").replace("<", "$<$")
									.replace("\u2264","$\\leq$").replace("\u2265","$\\geq$")
									.replace("~", "$\\sim$").replace("\u2248", "$\\approx$");
							s = s.replace("\u03B2", "$\\beta$").replace("\u2212","\\textminus")
									.replace("\uFF0D", "-");
							// Runs after β and the minus sign have been converted, so "β−" and
							// "β+" end up as superscripted beta.
							s = s.replace("$\\beta$\\textminus", "$\\beta^-$").replace("$\\beta$+", "$\\beta^+$");
							s = s.replace("\u03B1", "$\\alpha$").replace("\u03B3", "$\\gamma$")
									.replace("\u03B4", "$\\delta$").replace("\u03B5", "$\\varepsilon$");
							s = s.replace("\u03B8", "$\\theta$").replace("\u03BB", "$\\lambda$")
									.replace("\u03BC", "$\\mu$").replace("\u03C0", "$\\pi$").replace("\u03C3", "$\\sigma$");
							s = s.replace("\u0394", "$\\Delta$").replace("\u0393", "$\\Gamma$").replace("\u03A3", "$\\Sigma$")
									.replace("\u2E19", "$^{\\S}$");
							//set math mode
							
							if (colName.contains("PI")) {
								s = s.replace("+", "$^{+}$").replace("\u2013", "$^{-}$")
									.replace("\\textminus", "$^{-}$");
								s = s.replace("($^{+}$)","$^{(+)}$").replace("($^{-}$)", "$^{(-)}$");
							}
							else if (colName.endsWith("X") && !s.isEmpty()) {
								//mass number
								int k;
								for (k=0; k<s.length(); k++) {
									if (Character.isDigit(s.charAt(k))==false) break;
								}
								String s1 = s.substring(0, k);
								String s2 = s.substring(k);
								s = "$^{"+ s1 + "}$" + s2;
							}
							//check multi row
							String[] temp = s.split("[\n]+");
							if (colName.contains("REF")) {temp = s.split("[\n\\s]+");}
							if (temp.length>1) {
								//multi lines
								String tempLine = "";
								// Extra lines of a cell go into sub-rows keyed by line number. The
								// first time sub-row k appears at column j it gets j ampersands,
								// e.g. "a\nb" in column 3 makes sub-row 1 start "&&&b&".
								for (int k=0; k<temp.length; k++) {
									if (k==0) {
										//use current line
										s = temp[0];
									}
									else {
										//use temp line
										if (tempLinesMap.containsKey(k)==false) {
											tempLine = "";
											for (int j1=0; j1<j; j1++) {tempLine+="&";}
											tempLinesMap.put(k, tempLine);
										}
										tempLine = tempLinesMap.get(k);
										tempLine += temp[k];
										if (j<nColumns-1) tempLine += "&";
										tempLinesMap.put(k, tempLine);
									}
								}
							}
							// Sub-rows deeper than this cell's line count get a blank cell, so
							// later columns stay aligned.
							if (tempLinesMap.size()>0) {
								//rows below the lines of S (all of them for a single-line S); need to keep the column
								for (Integer key:tempLinesMap.keySet()) {
									if (key<temp.length) continue;
									String tempLine = tempLinesMap.get(key);
									tempLine += " ";
									if (j<nColumns-1) tempLine += "&";
									tempLinesMap.put(key, tempLine);
								}
							}
							if (s.isEmpty()==false) isEmptyLine = false; 
							line += s.trim();
							if (j<nColumns-1) line += "&";
						}
						
						//write line and multi lines
						int n = tempLinesMap.size();
						// Rows whose cells are all empty are not written, nor are their sub-rows.
						if (line.replace("&", "").trim().isEmpty()==false) {
							//write one line
							out.write(line+"\\\\\n");
							//write multi lines
							if (n>0) {
								for (Integer key:tempLinesMap.keySet()) {
									String tempLine = tempLinesMap.get(key);
									out.write(tempLine+"\\\\\n");
								}
							}
							// end of current line
							out.write("\\hline\\\\[-0.3cm]\n");
						}
						
					} else {
						//this is footnote
						endOfLastTable = true;
						s0 = s0.replace("$", "$\\$$");
						s0 = s0.replace("#", "$\\#$").replace("&", "$\\&$")
								.replace("%", "\\%").replace("@", "$@$")
								.replace("\u2E19", "$\\S$");
						s0 = s0.replace("\u2020", "$\\dag$").replace("\u2021", "$\\ddag$")
								.replace("\u25C6", "$\\blacklozenge$").replace("\u2666", "$\\blacklozenge$");
						s0 = s0.replace(">", "$>$").replace("<", "$<$")
								.replace("\u2264","$\\leq$").replace("\u2265","$\\geq$")
								.replace("~", "$\\sim$").replace("\u2248", "$\\approx$");
						s0 = s0.replace("\u03B2", "$\\beta$").replace("\u2212","\\textminus");
						s0 = s0.replace("$\\beta$\\textminus", "$\\beta^-$").replace("$\\beta$+", "$\\beta^+$");
						s0 = s0.replace("\u03B1", "$\\alpha$").replace("\u03B3", "$\\gamma$")
								.replace("\u03B4", "$\\delta$").replace("\u03B5", "$\\varepsilon$");
						s0 = s0.replace("\u03B8", "$\\theta$").replace("\u03BB", "$\\lambda$")
								.replace("\u03BC", "$\\mu$").replace("\u03C0", "$\\pi$").replace("\u03C3", "$\\sigma$");
						s0 = s0.replace("\u0394", "$\\Delta$").replace("\u0393", "$\\Gamma$")
								.replace("\u03A3", "$\\Sigma$").replace("\u2E19", "$\\S$");
						footnotes.add(s0);
					}
				}
				// Footnotes collected during a partition are printed after its table and cleared,
				// so each table carries only its own notes.
				out.write("\\end{longtable}\n");
				for (String s:footnotes) {
					out.write("\\let\\thefootnote\\relax\\footnotetext{"+s+"}\n");
				}
				footnotes.clear();
				if (start<nrow) out.write("\\newpage\n");
			}
			
			writeTail(out);
			out.close();
			
			System.out.println("Done");
			
			
			// A bold Arial style with red solid fill and a thin top border is created, and style1
			// copies it with a light-blue fill; the workbook is then saved to a fixed path.
			CellStyle style = xls.getWorkbook().createCellStyle();
			style.setFillForegroundColor(IndexedColors.RED.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			style.setAlignment(HorizontalAlignment.LEFT);
			style.setVerticalAlignment(VerticalAlignment.CENTER);
			style.setBorderTop(BorderStyle.THIN);
			Font font = xls.getWorkbook().createFont();
			font.setFontName("Arial");
			font.setBold(true);
			style.setFont(font);
			CellStyle style1 = xls.getWorkbook().createCellStyle();
			style1.cloneStyleFrom(style);
			style1.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());
			
			xls.writeExcel("H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\test.xls");
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reverses the LaTeX table export. Table rows, caption lines and footnote lines of the .tex
	 * file have their markup undone and are written to consecutive rows of sheet1 in a new .xls
	 * file.
	 */
	static void Latex2Excel() {
		try {
			String os = System.getProperty("os.name").toUpperCase();
			String infilePath = "";
			String fileFolder = "";
			String fileName = "TABLEI-31oct2022";
			boolean isOffice = os.contains("WINDOWS");
			if (isOffice) {
				fileFolder = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\test\\";
			}
			else {
				fileFolder = "/users/evaluator/work/evaluation/mytools/PRIVAVIK_Java/test/";
			}
			
			infilePath = fileFolder+fileName+".tex";
			
			
			
			Vector<String> linesV = Str.readFile(new File(infilePath));
			
			//define an Excel obj
			Excel xls = new Excel();
			Sheet sheet = xls.createSheet("sheet1");
			//set frozen panel
			sheet.createFreezePane(0, 2);
			CellStyle style = xls.createStyle("alignment: horizontal left,vert center");
			//store all lines of table to the Excel file
			boolean doneHeader = false;
			String line="",s="";
			String cellValue = "";
			int irow=0, icol=0;
			for (int i=0; i<linesV.size(); i++) {
				line = linesV.get(i).trim();
				// LaTeX comment lines are skipped, and so is every line that has no "&", no
				// caption and no footnote with a colon.
				if (line.startsWith("%")) continue;
				if (!(line.contains("&") || (line.contains("footnote") && line.contains(":")) ||
						line.contains("caption") )) continue;
				s = line;
				s = s.replace("\\dagger", "\\dag");
				//write the header only once; strip multirow/multicolumn from data rows
				if (line.contains("Decay mode")) {
					// The column header repeats in each longtable but is written to the sheet only
					// once.
					if (doneHeader) continue;
					s = s.replace("$^A$", "A");
					s = s.replace("$^\\pi", "\u03C0");
					doneHeader = true;
				}
				else if (line.contains("caption") || line.contains("footnote")) {
					s = s.replace("\\caption", "");
					s = s.replace("\\let\\thefootnote\\relax\\footnotetext", "");
				}
				else {
					s = s.replace("\\multirow{1}{*}{", "").replace("\\multicolumn{2}{c}{", "")
						.replace("\\multicolumn{3}{c}{", "");
					// Once the multirow and multicolumn openers are removed, their closing braces
					// before "&" are dropped so cell text stays clean.
					s = s.replace("}&", "&");
				}
				//special characters
				s = s.replace("$^{\\$}$", "$");
				// Escaped ampersands become "@@@" so the split on "&" below does not break cells;
				// the placeholder is turned back into "&" when written.
				s = s.replace("$^{\\#}$", "#").replace("$^{\\&}$", "@@@")
						.replace("\\%", "%").replace("$^{@}$", "@");
				s = s.replace("$^{\\star}$", "*");
				s = s.replace("$^{\\dag}$", "\u2020").replace("$^{\\ddag}$", "\u2021")
						.replace("$^{\\blacklozenge}$", "\u25C6").replace("$^{\\blacklozenge}$", "\u2666");
				s = s.replace("$\\$$", "$");
				s = s.replace("$\\#$", "#").replace("$\\&$", "@@@")
						.replace("\\%", "%").replace("$@$", "@");
				s = s.replace("$\\star$", "*");
				s = s.replace("$\\dag$", "\u2020").replace("$\\ddag$", "\u2021")
						.replace("$\\blacklozenge$", "\u25C6").replace("$\\blacklozenge$", "\u2666");

				//comparison symbols
				s = s.replace("$>$", ">").replace("$<$", "<")
						.replace("$\\leq$", "\u2264").replace("$\\geq$", "\u2265")
						.replace("$\\sim$", "~").replace("$\\approx$", "\u2248");
				//beta functions
				s = s.replace("$\\beta$", "\u03B2").replace("\\textminus", "\u2212");
				s = s.replace("$\\beta^-$", "\u03B2\uFF0D").replace("$\\beta^+$", "\u03B2+")
					.replace("$\\beta-$", "\u03B2\uFF0D").replace("$\\beta+$", "\u03B2+");
				s = s.replace("$\\beta^-$", "\u03B2\uFF0D")
						.replace("$\\beta^+$", "\u03B2+");
				// Every remaining ASCII hyphen becomes a fullwidth hyphen, matching the minus form
				// used for beta-minus above.
				s = s.replace("-", "\uFF0D");
				//alpha gamma, etc
				s = s.replace("$\\alpha$", "\u03B1").replace("$\\gamma$", "\u03B3")
						.replace("$\\delta$", "\u03B4").replace("$\\varepsilon$", "\u03B5")
						.replace("$\\epsilon$", "\u03B5");
				s = s.replace("$\\theta$", "\u03B8").replace("$\\lambda$", "\u03BB")
						.replace("$\\mu$", "\u03BC").replace("$^\\pi$", "\u03C0")
						.replace("$\\pi$", "\u03C0").replace("$\\sigma$", "\u03C3");
				s = s.replace("$\\Delta$", "\u0394").replace("$\\Gamma$", "\u0393").replace("$\\Sigma$", "\u03A3")
						.replace("$^{\\S}$", "\u2E19").replace("$\\S$", "\u2E19");
				//parity signs
				s = s.replace("$^{+}$", "+").replace("$^{-}$", "\u2013")
				.replace("$^{(+)}$", "(+)").replace("$^{(-)}$", "(-)");
				//math symbols and subscripts
				s = s.replace("$^{", "").replace("$^", "");
				s = s.replace("_{", "");
				s = s.replace("{", "").replace("}", "");
				// "$\mu s$" is turned into "us" before every other "$" is removed, which would
				// otherwise leave "\mu s".
				s = s.replace("$\\mu s$", "us").replace("$", "");
				//line break
				s = s.replace("\\\\", "");
				//write to a row
				if (!line.contains("footnote")) {
					//table row
					String[] temp = s.split("&");
					for (int j=0; j<temp.length; j++) {
						icol = j;
						cellValue = temp[j].replace("@@@", "&");
						xls.writeCell(sheet, irow, icol, cellValue, style);
					}
				} else {
					//a footnote
					//write all strings to column 0 of the same row
					s = s.replace("@@@", "&");
					xls.writeCell(sheet, irow, 0, s, style);
				}
				// Each kept line takes exactly one sheet row, in file order.
				irow++;
			}

			String outfilePath = fileFolder+fileName+".xls";
			xls.writeExcel(outfilePath);
			System.out.print("Done");
			
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	static void test2() {
		try {
			
			Translator.init();
			// isOffice is fixed to true, so the drive-letter paths are always used.
			boolean isOffice = true;
			String filePath = "";
			String outfile = "";
			String filename = "test.ens";
			if (isOffice) {
				filePath ="H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\"+filename;
				outfile = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\output.xls";
			}
			else {
				filePath = "/home/evaluator/work/evaluation/mytools/PRIVAVIK_Java/"+filename;
				outfile = "/home/evaluator/work/evaluation/mytools/PRIVAVIK_Java/output.xls";
			}
			
			ENS2XLS e2x = new ENS2XLS();
			// The loaded dataset's ICC report for "LEVEL" is printed and also written to ICC.rpt
			// in the working directory.
			e2x.loadENSDF(filePath);
			System.out.println(e2x.getMessage());
			System.out.println(e2x.getENSDF().printICCReport("LEVEL"));
			e2x.getENSDF().writeICCReport("ICC.rpt","LEVEL");
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Rewrites temp.txt into temp1.txt. Each quoted token with ":(" loses its parenthesised part,
	 * e.g. foo "abc:(def)" bar becomes foo abc_NAME="abc" bar.
	 */
	static void process1() {
		//replace ":(" with _NAME "xx"
		Vector<String> text = new Vector<String>();
		try {
			String filename = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\temp.txt";
			String filename1 = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\temp1.txt";
			BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
			String s;
			while (true) {
				s = br.readLine();
				if (s==null) break;
				text.add(s);
			}
			br.close();
			
			PrintWriter out = new PrintWriter(new File(filename1));

			String line="";
			for (int i=0; i<text.size(); i++) {
				s = text.get(i);
				line = "";
				int n = s.indexOf(":(");
				// The loop needs ":(" after index 0 and a quote before it; otherwise the rest of
				// the line is appended unchanged.
				while (n>0) {
					int i1 = s.indexOf("\"");
					int i2 = s.indexOf(")\"");
					if (i1<0 || i1>n) break;
					String temp = s.substring(i1+1, n);
					line += s.substring(0, i1)+temp+"_NAME"+"=\""+temp+"\"";
					s = s.substring(i2+2);
					n = s.indexOf(":(");
				}
				line += s;
				out.write(line+"\n");
				System.out.println(line);
			}
			out.close();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like process1, but keeps the parenthesised part: foo "abc:(def)" bar becomes foo
	 * abc_NAME+":(def)" bar.
	 */
	static void process2() {
		//replace ":(" with _NAME+ (xx)
		Vector<String> text = new Vector<String>();
		try {
			String filename = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\temp.txt";
			String filename1 = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\temp1.txt";
			BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
			String s;
			while (true) {
				s = br.readLine();
				if (s==null) break;
				text.add(s);
			}
			br.close();
			
			PrintWriter out = new PrintWriter(new File(filename1));

			String line="";
			for (int i=0; i<text.size(); i++) {
				s = text.get(i);
				line = "";
				int n = s.indexOf(":(");
				while (n>0) {
					int i1 = s.indexOf("\"");
					int i2 = s.indexOf(")\"");
					if (i1<0 || i1>n) break;
					String temp = s.substring(i1+1, n);
					line += s.substring(0, i1)+temp+"_NAME+"+"\""+s.substring(n, i2+2);
					s = s.substring(i2+2);
					n = s.indexOf(":(");
				}
				line += s;
				out.write(line+"\n");
				System.out.println(line);
			}
			out.close();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns each quoted token followed by a comma into a bare name, e.g. x("abc", 1) becomes
	 * x(abc_NAME, 1).
	 */
	static void process3() {
		//replace ", -->_NAME " xx "
		Vector<String> text = new Vector<String>();
		try {
			String filename = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\temp.txt";
			String filename1 = "H:\\work\\evaluation\\mytools\\EXCEL2ENSDF_Java\\temp1.txt";
			BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
			String s;
			while (true) {
				s = br.readLine();
				if (s==null) break;
				text.add(s);
			}
			br.close();
			
			PrintWriter out = new PrintWriter(new File(filename1));

			String line="";
			for (int i=0; i<text.size(); i++) {
				s = text.get(i);
				line = "";
				int n = s.indexOf("\",");
				while (n>0) {
					int i1 = s.indexOf("\"");
					String temp = s.substring(i1+1, n);
					line += s.substring(0, i1)+temp+"_NAME";
					// Resuming at the comma drops the closing quote, and the next search starts
					// after the consumed token.
					s = s.substring(n+1);
					n = s.indexOf("\",");
				}
				line += s;
				out.write(line+"\n");
				System.out.println(line);
			}
			out.close();
			
			System.out.println("Done");
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sets three fields on one control, then copies its updated fields into a fresh control.
	 */
	static void testFieldInControl() {
		DataControl c = new DataControl();
		c.setDecayType(" ");
		c.setLowerCase(false);
		c.setErrorLimit(99);
		
		DataControl c1 = new DataControl();
		c1.copyUpdatedFieldsFrom(c);
		System.out.println("done");
	}
	
}
