package com.zalravo.blackbox.util;

import java.text.DecimalFormat;
import java.util.Random;

public class NumberUtil {
	private static final DecimalFormat oDF1 = new DecimalFormat();
	private static final DecimalFormat oDF2 = new DecimalFormat();
	private static final char numbersAndLetters[] = "0123456789abcdef".toCharArray();
	private static final Random randomGenerator = new Random(System.currentTimeMillis());

	static
	{
		oDF1.applyPattern("#,###");
		oDF2.applyPattern("#,##0.00");
	}

	private NumberUtil() {

	}

	/** min부터 max사이의 임의의 정수를 구한다.
	 * @param nMin
	 * @param nMax
	 * @return
	 */
	public static int randInt(int nMin, int nMax){
		// Result lies in [nMin, nMax] inclusive and needs nMax >= nMin; randInt(1, 6) takes a
		// value modulo 6, then adds 1.
		return  (Math.abs(randomGenerator.nextInt()) % (nMax + 1 - nMin)) + nMin;
	}

	/** min부터 max사이의 임의의 long형 값을 구한다.
	 * @param nMin
	 * @param nMax
	 * @return
	 */
	public static long randLong(long nMin, long nMax){
		// Same inclusive range rule as randInt, using long arithmetic.
		return (Math.abs(randomGenerator.nextLong()) % (nMax + 1 - nMin)) + nMin;
	}

	/** 1,000단위로 자른 숫자를 반환한다. (int->String)
	 * @param nNum
	 * @return
	 */
	public static String toNumberFormat(int nNum){
		return toNumberFormat(String.valueOf(nNum));
	}

	/** 1,000단위로 자른 숫자를 반환한다. (long->String)
	 * @param nNum
	 * @return
	 */
	public static String toNumberFormat(long nNum){
		return toNumberFormat(String.valueOf(nNum));
	}

	/** 1,000단위로 자른 숫자를 반환한다.( 9,223,372,036,854,775,807 이내의 숫자)
	 * @param strNumber
	 * @return String
	 */
	public static String toNumberFormat(String strNumber){
		if(strNumber == null)
			return "0";

		// Commas are stripped first, so already formatted input such as "1,234" is accepted again.
		String strTmpNum = StringUtil.replace(strNumber,",","");

		try{
			// Without a dot the value goes through the integer pattern: "1234567" gives
			// "1,234,567". With a dot it always shows two decimals: "1234.5" gives "1,234.50". Any
			// parse failure returns "0".
			if(strTmpNum.indexOf(".") == -1)
				return oDF1.format(Long.parseLong(strTmpNum));
			else
				return oDF2.format(Double.parseDouble(strTmpNum));
		} catch(Exception e){
			return "0";
		}
	}

	/** 16진수 난수만들기
	 * @param numChars 난수 자리수
	 * @return 16진수 난수
	 */
	public static final String randomHex(int numChars){
		// A length below 1 gives an empty string. Otherwise each char is one of 16 lowercase hex
		// digits.
		if (numChars < 1)
            return "";


        char randBuffer[] = new char[numChars];

        for (int i = 0; i < randBuffer.length; i++)
            randBuffer[i] = numbersAndLetters[randomGenerator.nextInt(numbersAndLetters.length)];

        return new String(randBuffer);
	}


	/** 수식 계산기
	 * @param expr The expression to be evaluated
	 * @return double value of the expression
	 *
	 */
	public static double evaluate(String expr){
		String op = "";
		int tmpState = 0;

		double result;
		double op1;
		double op2;

		String operand1 = "";
		String operand2 = "";

		// 첫번째 오퍼랜드를 가져오고, 연산자를 알아낸다.
		int i = 0;
		for(; ; i++){
			if(expr.charAt(i) == '+'){
				op = "+";
				break;
			} else if(expr.charAt(i) == '-'){ // 지수승일 경우 처리 (183E-2)
				// A minus at the start or right after 'E' belongs to the number, as in "-2" or
				// "183E-2".
				if(i != 0 && expr.charAt(i-1) != 'E'){
					op = "-";
					break;
				} else
					operand1 += expr.charAt(i);
			} else if(expr.charAt(i) == '/'){
				op = "/";
				break;
			} else if(expr.charAt(i) == '*'){
				op = "*";
				break;
			} else
				operand1 += expr.charAt(i);

			if(i >= expr.length()-1){
				op = "";
				break;
			}
		}

		if(op.equals(""))
			return Double.valueOf(operand1);

		// Everything after the first operator. The first operand and the first operator are
		// already consumed.
		String operand2Tmp = expr.substring(i+1);

		// 두번째 오퍼랜드를 가져온다.
		int j = 0;
		for(; ; j++){
			if(operand2Tmp.charAt(j) == '+'){
				break;
			} else if(operand2Tmp.charAt(j) == '-'){
				if(j != 0 && operand2Tmp.charAt(j-1) != 'E'){ // 지수승일 경우 처리 (183E-2)
					break;
				} else
					operand2 += operand2Tmp.charAt(j);
			} else if(operand2Tmp.charAt(j) == '/'){
				break;
			} else if(operand2Tmp.charAt(j) == '*'){
				break;
			} else
				operand2 += operand2Tmp.charAt(j);

			if(j >= operand2Tmp.length()-1){
				break;
			}
		}

		op1 = Double.valueOf(operand1);
		op2 = Double.valueOf(operand2);

		//연산한다.
		if(op.equals("+"))
			result = op1 + op2;
		else if(op.equals("-"))
			result = op1 - op2;
		else if(op.equals("/"))
			result = op1 / op2;
		else if(op.equals("*"))
			result = op1 * op2;
		else
			result = 0;

		// 다음에 계산해야하는 수식이 없을경우 연산결과를 return하고 아닌경우 계속 연산한다.
		if(operand2Tmp.length() == j+1)
			return result;
		else
			return recursiveCalculate(operand2Tmp.substring(j), result);
	}

	private static double recursiveCalculate(String expr, double operand1){
		String op = "";

		// 연산자 바로 뒤에 음수가 오는 경우
		boolean negativeBreak = false;
		// For "*-3" the minus after the operator is the operand's sign, not a new operator.
		if((expr.charAt(0) == '+' || expr.charAt(0) == '-' || expr.charAt(0) == '/' || expr.charAt(0) == '*') && expr.charAt(1) == '-'){
			negativeBreak = true;
		}

		double result;
		String operand2 = "";

		int i=0;
		for(; ; i++){

			// 첫글자가 +일경우 다음턴에서 위의 if문에서 역시 걸리므로 i가 0(처음)일 경우를 예외처리했다.
			if(expr.charAt(i) == '+' && i != 0){
				break;
			} else if(expr.charAt(i) == '-' && i != 0){
				if(expr.charAt(i-1) == 'E'){
					operand2 += expr.charAt(i);
					i++;
				} else if(negativeBreak){
					operand2 += expr.charAt(i);
					i++;
					negativeBreak = false;
				} else {
					break;
				}
			}
			if((expr.charAt(i) == '/' && i != 0) || (expr.charAt(i) == '*' && i != 0)){
				break;
			}

			if(expr.charAt(i) == '+') {
				op = "+";
			} else if(expr.charAt(i) == '-' && i == 0){
				op = "-";
			} else if(expr.charAt(i) == '/'){
				op = "/";
			} else if (expr.charAt(i) == '*') {
				op = "*";
			}else {
				operand2 += expr.charAt(i);
			}
			if(i == expr.length()-1)
				break;
		}


		double operand = Double.valueOf(operand2);

		if(op.equals("+"))
			result = operand1 + operand;
		else if(op.equals("-"))
			result = operand1 - operand;
		else if(op.equals("/"))
			result = operand1 / operand;
		else if(op.equals("*"))
			result = operand1 * operand;
		else
			result = operand1;

		// Stops once the last char was consumed; otherwise recurses from the next operator.
		if(expr.length() == i+1)
			return result;
		else
			return recursiveCalculate(expr.substring(i), result);
	}

	private static final String[] hanNumber = {"영", "일", "이", "삼", "사", "오", "육", "칠", "팔", "구"};
	private static final String[] fourFour = {"일", "만", "억", "조"};
	private static final String[] fourDigit = {"일", "십", "백", "천"};

	/**
	 * 숫자를 한글로 읽는다.
	 * @param value
	 * @return
	 */
	public static String readNumber(long value) {
		return readNumber(value, " ");
	}

	/**
	 * 숫자를 한글로 읽는다.
	 * @param value
	 * @param separator
	 * @return
	 */
	public static String readNumber(long value, String separator) {
		return readNumber(String.valueOf(value), separator);
	}

	/**
	 * 숫자를 한글로 읽는다.
	 * @param value
	 * @return
	 */
	public static String readNumber(int value) {
		return readNumber(value, " ");
	}

	/**
	 * 숫자를 한글로 읽는다.
	 * @param value
	 * @param separator
	 * @return
	 */
	public static String readNumber(int value, String separator) {
		return readNumber(String.valueOf(value), separator);
	}

	public static String readNumber(String value) {
		return readNumber(value, " ");
	}

	/**
	 * 숫자를 한글로 읽는다.
	 * @param value
	 * @param separator
	 * @return
	 */
	public static String readNumber(String value, String separator) {
		int len = value.length();
		StringBuffer sbResult = new StringBuffer();
		boolean hasNumber = false;
		int tmp1 = 0;
		int tmp2 = 0;
		boolean continueOne = false;
		int fdLoop = 0;

		for (int i = len-1 ; i >= 0 ; i--)
		{
			int cur = Integer.parseInt(value.substring(i, i + 1));

			// A run of zeros opening a four-digit group marks that group's unit as still pending.
			if (cur == 0)
			{
				if(tmp1 == 0)
					continueOne = true;
			} else {
				// 연속된 0 처리
				if(fdLoop != 0 && tmp1 == 0)
				{
					if(hasNumber == true){
						sbResult.append(separator);
					}
					sbResult.append(fourFour[fdLoop]);
					continueOne = false;
				}

				if(fdLoop != 0 && continueOne == true){
					if(hasNumber == true){
						sbResult.append(separator);
					}
					sbResult.append(fourFour[fdLoop]);
					continueOne = false;
				}

				if(tmp1 != 0)
				{
					sbResult.append(fourDigit[tmp1]);
				}

				sbResult.append(hanNumber[cur]);
				hasNumber = true;
			}
			// tmp1 is the place within a group of four; fdLoop indexes the group unit.
			if(tmp2 < 3) {
				tmp1++;
				tmp2++;
			} else {
				tmp1 = 0; // 1, 2, 3
				tmp2 = 0; // 0, 1 ,2 , 3
				fdLoop++;
				// Sixteen or more digits return the over-range marker.
				if(fdLoop >= 4)
					return "(범위초과)";
			}
		}
		// A value made only of zeros reads as "영".
		if(!hasNumber)
			sbResult.append("영"); // Zero

		return sbResult.reverse().toString();
	}

	/**
	 * 특정 자리의 숫자가 1 인지 판단한다. 1이면 true 리턴, 그렇지 않은 경우는 false 리턴
	 *
	 * @param nNum
	 *            대상 숫자
	 * @param nLoc
	 *            목표 자리 ( 1, 2 ,3 ... )
	 * @return
	 */
	public static boolean hasBit(int nNum, int nLoc) {
		String strNum = Integer.toBinaryString(nNum);

		if (nLoc == 0) {
			return false;
		} else if (strNum.length() >= nLoc) {
			if (strNum.charAt(strNum.length() - nLoc) == '1')
				return true;
		}

		return false;
	}

	/**
	 * 항상 false를 반환한다.
	 *
	 * @param num
	 * @return boolean
	 */
	public static boolean isPrime(int num) {
		return false;
	}


	/**
	 * Only 1 to 10 map to "A" to "J"; any other number gives an empty string.
	 */
	public static String number2Alphabet(int number){
		String result = "";
		switch(number){
			case 1 : result = "A"; break;
			case 2 : result = "B"; break;
			case 3 : result = "C"; break;
			case 4 : result = "D"; break;
			case 5 : result = "E"; break;
			case 6 : result = "F"; break;
			case 7 : result = "G"; break;
			case 8 : result = "H"; break;
			case 9 : result = "I"; break;
			case 10 : result = "J"; break;
		}

		return result;
	}
}
