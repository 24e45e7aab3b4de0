/*
 * Turns an issued-invoice response, its header and its item lines into template parameters, then
 * has a PDF produced from them. generatorInvoice first requires a non-empty invoice code and
 * number. converInvoiceEntity2EInvoiceEntity then copies response and header fields into an
 * EInvoiceEntity. generatePdfFile builds a StencilPlate from that entity through generatePdfFptxx
 * and generatePdfFpMxxx and hands it, with a parameter map, to TextFactory. The entity is the
 * state passed between these steps, and each step reads fields the previous one wrote, so the call
 * order matters.
 */
package kd.imc.rim.file.service;

import com.lowagie.text.Image;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_FPT;
import kd.imc.rim.file.model.protocol.COMMON_FPKJ_XMXX;
import kd.imc.rim.file.model.protocol.EInvoiceEntity;
import kd.imc.rim.file.model.protocol.EInvoiceMxEntity;
import kd.imc.rim.file.model.protocol.PdfReturnBean;
import kd.imc.rim.file.model.protocol.RESPONSE_FPKJ;
import kd.imc.rim.file.model.protocol.StencilPlageMx;
import kd.imc.rim.file.model.protocol.StencilPlate;
import kd.imc.rim.file.utils.MathUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PdfProduceService {
	
	private static final Log LOGGER = LogFactory.getLog(PdfProduceService.class);

	/**
	 * Fails fast with a localized RuntimeException when the response lacks the invoice code or
	 * number, before anything is converted or rendered; otherwise the returned bean carries the
	 * result map and kpxmLen set by generatePdfFile.
	 */
	public PdfReturnBean generatorInvoice(String blockchain, String tag, String invoiceType, Image image, String templatePath, String JQBH, RESPONSE_FPKJ responseFpkj, COMMON_FPKJ_FPT COMMON_FPKJ_FPT, List<COMMON_FPKJ_XMXX> COMMON_FPKJ_XMXXS, String inventoryFlag) {
		PdfReturnBean pdfReturnBean = new PdfReturnBean();
		if (StringUtils.isEmpty(responseFpkj.getFP_DM()) || StringUtils.isEmpty(responseFpkj.getFP_HM())) {
			throw new RuntimeException(ResManager.loadKDString("发票赋码失败，发票代码号码为空！", "PdfProduceService_0", "imc-rim-file", new Object[0]));
		}
		EInvoiceEntity eInvoiceEntity = new EInvoiceEntity();
		
		converInvoiceEntity2EInvoiceEntity(JQBH, responseFpkj, COMMON_FPKJ_FPT, COMMON_FPKJ_XMXXS, eInvoiceEntity);
		
		generatePdfFile(blockchain, invoiceType, image, templatePath, eInvoiceEntity, pdfReturnBean, inventoryFlag);
				
		return pdfReturnBean;
	}

	/**
	 * 金税三期发票对象转de Inovice对象
	 * 
	 * @param eInvoiceEntity
	 */
	private void converInvoiceEntity2EInvoiceEntity(String JQBH, RESPONSE_FPKJ responseFpkj, COMMON_FPKJ_FPT COMMON_FPKJ_FPT,
			List<COMMON_FPKJ_XMXX> COMMON_FPKJ_XMXXS, EInvoiceEntity eInvoiceEntity) {
		

		// The pattern keeps at least one integer digit and exactly two decimals, so 1234.5 becomes
		// "1234.50" and 0.125 becomes "0.12" under the default half-even rounding; each of the
		// three totals below is parsed with new Double, so a null or non-numeric amount throws.
		DecimalFormat df = new DecimalFormat("#########0.00");
		eInvoiceEntity.setJqbh(JQBH);
		eInvoiceEntity.setFpdm(responseFpkj.getFP_DM());
		eInvoiceEntity.setFphm(responseFpkj.getFP_HM());
		eInvoiceEntity.setYfpdm(COMMON_FPKJ_FPT.getYFP_DM());
		eInvoiceEntity.setYfphm(COMMON_FPKJ_FPT.getYFP_HM());
		eInvoiceEntity.setKplx(COMMON_FPKJ_FPT.getKPLX());
		// 开票日期
		eInvoiceEntity.setKprq(responseFpkj.getKPRQ());
		eInvoiceEntity.setJym(responseFpkj.getJYM());
		// The QR content is stored as UTF-8 bytes and decoded with the same charset in
		// generatePdfFptxx, so non-ASCII text comes back unchanged.
		eInvoiceEntity.setEwm(responseFpkj.getEWM().getBytes(StandardCharsets.UTF_8));
		eInvoiceEntity.setGmf_mc(COMMON_FPKJ_FPT.getGHF_MC());
		eInvoiceEntity.setGmf_nsrsbh(COMMON_FPKJ_FPT.getGHF_NSRSBH());
		// Address and phone are trimmed, then joined with one space; if either part is empty the
		// result starts or ends with a space, and that is what makes generatePdfFptxx strip all of
		// its spaces later.
		eInvoiceEntity.setGmf_dzdh(StringUtils.trimToEmpty(COMMON_FPKJ_FPT.getGHF_DZ()) + " "
				+ StringUtils.trimToEmpty(COMMON_FPKJ_FPT.getGHF_GDDH()));
		eInvoiceEntity.setGmf_kpyhjzh(COMMON_FPKJ_FPT.getFKF_YHZH());
		eInvoiceEntity.setMmq(responseFpkj.getFWMW());
		
		// 合计金额
		eInvoiceEntity.setKphjje(df.format(new Double(responseFpkj.getHJBHSJE())));
		// 合计税额
		eInvoiceEntity.setSehj(df.format(new Double(COMMON_FPKJ_FPT.getKPHJSE())));
		// 总金额
		eInvoiceEntity.setJshjxxXx(df.format(new Double(COMMON_FPKJ_FPT.getKPHJJE())));
		eInvoiceEntity.setXsf_mc(COMMON_FPKJ_FPT.getXHF_MC());
		eInvoiceEntity.setXsf_nsrsbh(COMMON_FPKJ_FPT.getXHF_NSRSBH());
		eInvoiceEntity.setXsf_dzdh(StringUtils.trimToEmpty(COMMON_FPKJ_FPT.getXHF_DZ()) + " "
				+ StringUtils.trimToEmpty(COMMON_FPKJ_FPT.getXHF_DH()));
		eInvoiceEntity.setXsf_khyhjzh(COMMON_FPKJ_FPT.getSKF_YHZH());
		eInvoiceEntity.setBz(COMMON_FPKJ_FPT.getBZ());
		eInvoiceEntity.setSkr(COMMON_FPKJ_FPT.getSKY());
		eInvoiceEntity.setFhr(COMMON_FPKJ_FPT.getFHR());
		eInvoiceEntity.setKpr(COMMON_FPKJ_FPT.getKPY());

		// 税票明细实体
		EInvoiceMxEntity[] eInvoiceMxEntitys = new EInvoiceMxEntity[COMMON_FPKJ_XMXXS.size()];
		EInvoiceMxEntity iEInvoiceMxEntity = null;
		// Builds one detail entity per item line in list order, so each array index matches the
		// item's position and later becomes its 1-based row number.
		for (int i = 0; i < COMMON_FPKJ_XMXXS.size(); i++) {
			iEInvoiceMxEntity = new EInvoiceMxEntity();
			iEInvoiceMxEntity.setHwmc(COMMON_FPKJ_XMXXS.get(i).getXMMC());
			iEInvoiceMxEntity.setGgxh(COMMON_FPKJ_XMXXS.get(i).getGGXH());
			iEInvoiceMxEntity.setDw(COMMON_FPKJ_XMXXS.get(i).getXMDW());
			iEInvoiceMxEntity.setShul(COMMON_FPKJ_XMXXS.get(i).getXMSL());
			iEInvoiceMxEntity.setDj(COMMON_FPKJ_XMXXS.get(i).getXMDJ());
			iEInvoiceMxEntity.setJe(COMMON_FPKJ_XMXXS.get(i).getXMJE());
			iEInvoiceMxEntity.setShuil(COMMON_FPKJ_XMXXS.get(i).getSL());
			iEInvoiceMxEntity.setSe(COMMON_FPKJ_XMXXS.get(i).getSE());
			iEInvoiceMxEntity.setIsDiscount(COMMON_FPKJ_XMXXS.get(i).getFPHXZ());
			eInvoiceMxEntitys[i] = iEInvoiceMxEntity;
		}
		eInvoiceEntity.seteInvoiceMxEntitys(eInvoiceMxEntitys);
		eInvoiceEntity.setPurcharseSign(COMMON_FPKJ_FPT.isPurcharseSign());


		// The oil flag can only start true for a non-empty list; an empty list leaves it false.
		boolean isProductOil = !COMMON_FPKJ_XMXXS.isEmpty();
		// 石油发票每页最多只能打印8行数据
		if (COMMON_FPKJ_XMXXS.size() <= 8) {
			// With eight or fewer lines the flag stays true only if every item is oil, stopping at
			// the first one that is not; nine or more lines always give false, so nine all-oil
			// items still print as an ordinary invoice.
			for (COMMON_FPKJ_XMXX item : COMMON_FPKJ_XMXXS) {
				isProductOil = isProductOil && item.isProductOil();
				if (!isProductOil)
					break;
			}
		} else {
			isProductOil = false;
		}
		eInvoiceEntity.setProductOil(isProductOil);
	}

	private void generatePdfFile(String blockchain, String invoiceType, Image image, String templatePath,
			EInvoiceEntity eInvoiceEntity, PdfReturnBean pdfReturnBean, String inventoryFlag) {
		TextFactory iTextFactory = new TextFactory();
		// Parameter map for TextFactory.producePDF; kpxmLen is read back from this same map
		// afterwards, so any value stored there reaches the bean, and an absent key becomes the
		// string "null" through String.valueOf.
		Map<String, Object> qzMap = new HashMap<>(); 
		qzMap.put("templatePath", templatePath); 
		qzMap.put("image", image); 
		qzMap.put("invoiceType", invoiceType); 
		qzMap.put("blockchain", blockchain); 
		qzMap.put("inventoryFlag", inventoryFlag); 
		// The template has to be fully built from the entity before producePDF is called.
		StencilPlate stencilPlate = generatePdfFptxx(eInvoiceEntity,blockchain);
		pdfReturnBean.setResultMap(iTextFactory.producePDF(stencilPlate, qzMap));
		pdfReturnBean.setKpxmLen(String.valueOf(qzMap.get("kpxmLen")));
	}

	/**
	 * 获取发票模板参数
	 *
	 * 	@param eInvoiceEntity
	 */
	private StencilPlate generatePdfFptxx(EInvoiceEntity eInvoiceEntity,String blockchain) {
		DecimalFormat df = new DecimalFormat("#########0.00");
		StencilPlate stencilPlate = new StencilPlate();
		stencilPlate.setXhfsbm(eInvoiceEntity.getXsf_nsrsbh()); 
		// 地址电话、开户行账号首尾有空格时去掉其中全部空格
		if(eInvoiceEntity.getGmf_dzdh()!=null) {
			// An empty address with phone 123 arrives as " 123" and becomes "123"; because replace
			// removes every space, "A B " also becomes "AB", while "A B" is kept as it is.
			if (eInvoiceEntity.getGmf_dzdh().startsWith(" ") || eInvoiceEntity.getGmf_dzdh().endsWith(" ")) {
				stencilPlate.setGmfdz(eInvoiceEntity.getGmf_dzdh().replace(" ", "")); 
			} else {
				stencilPlate.setGmfdz(eInvoiceEntity.getGmf_dzdh());
			}
		}
		if(eInvoiceEntity.getGmf_kpyhjzh()!=null) {
			if (eInvoiceEntity.getGmf_kpyhjzh().startsWith(" ") || eInvoiceEntity.getGmf_kpyhjzh().endsWith(" ")) {
				stencilPlate.setGmfyh(eInvoiceEntity.getGmf_kpyhjzh().replace(" ", "")); 
			} else {
				stencilPlate.setGmfyh(eInvoiceEntity.getGmf_kpyhjzh());
			}
		}
		stencilPlate.setKhmc(eInvoiceEntity.getGmf_mc()); 
		stencilPlate.setKhsbm(eInvoiceEntity.getGmf_nsrsbh());
		// The sign test below uses this stored total, while the printed total is recomputed from
		// amount plus tax, so all three values must parse as numbers.
		Double billingAmount = Double.parseDouble(eInvoiceEntity.getJshjXx());
		// 价税合计 = 合计金额 + 合计税额
		Double jshj  = Double.parseDouble(eInvoiceEntity.getHjje()) + Double.parseDouble(eInvoiceEntity.getHjse());
		stencilPlate.setKphjje("¥" + eInvoiceEntity.getHjje()); 
		stencilPlate.setJshjxx("¥" + df.format(jshj)); 
		stencilPlate.setSehj("¥" + df.format(Double.parseDouble(eInvoiceEntity.getHjse())) + "");
		// For amounts -100.00 and -13.00, jshj is -113.0; the figure line shows ¥-113.00 and the
		// capital line gets the (负数) prefix followed by the words for 113.
		if (billingAmount < 0.0D) {
			stencilPlate.setJshjdx("(负数)" + MathUtil.number2CNMontrayUnit(BigDecimal.valueOf(Math.abs(jshj))));
		} else {
			stencilPlate.setJshjdx(MathUtil.number2CNMontrayUnit(BigDecimal.valueOf(jshj.doubleValue())));
		}
		// 收购 is overwritten by 成品油 when an invoice of type 0 or 1 is flagged as an oil invoice.
		if (eInvoiceEntity.isPurcharseSign()) stencilPlate.setCpy("收购");
		// Only types 0 and 1 set the type label and the remark; any other value leaves both unset
		// on the template.
		if ("0".equals(eInvoiceEntity.getKplx())) {
			LOGGER.info("eInvoiceEntity:" + eInvoiceEntity);
			LOGGER.info("stencilPlate:" + stencilPlate);
			stencilPlate.setKplx("");
			stencilPlate.setBz(eInvoiceEntity.getBz());
			if (eInvoiceEntity.isProductOil()) {
				stencilPlate.setCpy("成品油");
			}
		} else if ("1".equals(eInvoiceEntity.getKplx())) {
			stencilPlate.setKplx("销项负数");
			if (eInvoiceEntity.isProductOil()) {
				stencilPlate.setCpy("成品油");
			}
			// 如果 冲红负数发票有备注，使用冲红备注
			if (!StringUtils.isEmpty(eInvoiceEntity.getBz())) {
				// A negative invoice without its own remark points back to the original by the
				// code and number taken from the header's YFP fields.
				stencilPlate.setBz(eInvoiceEntity.getBz());
			} else {
				stencilPlate.setBz(
					"对应正数发票代码:" + eInvoiceEntity.getYfpdm() +
					"号码:" + eInvoiceEntity.getYfphm());
			}
		}
		// 开票日期
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");
		// Expects kprq to begin with a yyyy-MM-dd date; the first ten characters, with hyphens
		// removed, give the yyyyMMdd text passed to the DateTime constructor.
		DateTime dt=new DateTime(eInvoiceEntity.getKprq().substring(0, 10).replaceAll("-", ""));


		// The full-date text is cut from fixed positions, so a value starting yyyy-MM-dd becomes
		// yyyy年MM月dd日, and a kprq shorter than ten characters throws.
		String kprqStr1 = eInvoiceEntity.getKprq().substring(0, 4);
		String kprqStr2 = eInvoiceEntity.getKprq().substring(5, 7);
		String kprqStr3 = eInvoiceEntity.getKprq().substring(8, 10);
		String kprqStr = kprqStr1 + "年" + kprqStr2 + "月" + kprqStr3 + "日";
		stencilPlate.setKprq(kprqStr);
		// Year, month and day are sliced from the yyyyMMdd print of dt at offsets 0-4, 4-6 and
		// 6-8.
		stencilPlate.setKprq_n(fmt.print(dt).substring(0, 4));
		stencilPlate.setKprq_y(fmt.print(dt).substring(4, 6));
		stencilPlate.setKprq_r(fmt.print(dt).substring(6, 8));
		stencilPlate.setKpy(eInvoiceEntity.getKpr());
		stencilPlate.setSkr(eInvoiceEntity.getSkr());
		stencilPlate.setFhr(eInvoiceEntity.getFhr());

		if(eInvoiceEntity.getXsf_khyhjzh()!=null) {
			if (eInvoiceEntity.getXsf_khyhjzh().startsWith(" ") || eInvoiceEntity.getXsf_khyhjzh().endsWith(" ")) {
				stencilPlate.setXhfyh(eInvoiceEntity.getXsf_khyhjzh().replace(" ", "")); 
			} else {
				stencilPlate.setXhfyh(eInvoiceEntity.getXsf_khyhjzh());
			}
		}
		// Applies the same space-stripping rule as the buyer address and bank fields.
		if (eInvoiceEntity.getXsf_dzdh().startsWith(" ") || eInvoiceEntity.getXsf_dzdh().endsWith(" ")) {
			stencilPlate.setXhfdz(eInvoiceEntity.getXsf_dzdh().replace(" ", ""));
		} else {
			stencilPlate.setXhfdz(eInvoiceEntity.getXsf_dzdh());
		}

		stencilPlate.setXhfmc(eInvoiceEntity.getXsf_mc());
		stencilPlate.setXhfsbm(eInvoiceEntity.getXsf_nsrsbh());
		
		// 密码区：区块链发票字符间加空格分三行，其余按长度分四行
		String ciphertext = eInvoiceEntity.getMmq();
		int mmqlength = ciphertext.length();
		// A quarter of the cipher length, rounded down, used for the non-blockchain split.
		int l = mmqlength / 4;
		if (StringUtils.isNotEmpty(blockchain)) {
			// Puts one space between characters, so N characters become 2N-1; the three
			// 43-character slices skip the spaces at indices 43 and 87 and each hold 22 original
			// characters, which needs at least 66 characters and drops any beyond that.
			StringBuilder cipherPadding = new StringBuilder();
			cipherPadding.append(ciphertext.charAt(0));
			for (int i = 1; i < mmqlength; i++) {
				cipherPadding.append(' ');
				cipherPadding.append(ciphertext.charAt(i));
			}
			String cipherPaddingText = cipherPadding.toString();
			stencilPlate.setMmq(cipherPaddingText.substring(0, 43));
			stencilPlate.setMmq1(cipherPaddingText.substring(44, 87));
			stencilPlate.setMmq2(cipherPaddingText.substring(88, 131));
		} else {
			// Three rows of l characters and a fourth that takes the remainder, so a length of 110
			// gives 27, 27, 27 and 29.
			stencilPlate.setMmq(ciphertext.substring(0, l));
			stencilPlate.setMmq1(ciphertext.substring(l, 2 * l));
			stencilPlate.setMmq2(ciphertext.substring(2 * l, 3 * l));
			stencilPlate.setMmq3(ciphertext.substring(3 * l, mmqlength));
		}
		stencilPlate.setFwm(eInvoiceEntity.getJym());
		stencilPlate.setEwm(new String(eInvoiceEntity.getEwm(), StandardCharsets.UTF_8));
		stencilPlate.setFp_dm(eInvoiceEntity.getFpdm());
		stencilPlate.setFp_hm(eInvoiceEntity.getFphm());
		stencilPlate.setJqbh(eInvoiceEntity.getJqbh());
		// Detail rows are built here so that the tax-rate check below can read them back from the
		// template.
		stencilPlate.setStencilPlageMxs(generatePdfFpMxxx(eInvoiceEntity));

		String slbz = "";
		int flag = 0;// 全部税率相等标志 0为相等 1为不等
		// 设置税率备注：明细税率全部相同时取该税率，否则为空
		StencilPlageMx[] stencilPlageMxs = stencilPlate.getStencilPlageMxs();
		// Compares each row's rate string with the first row's using equals; one mismatch leaves
		// slbz empty, no rows at all also leave it empty, and two rows with equal rate strings
		// give that string.
		if (stencilPlageMxs != null && stencilPlageMxs.length > 0) {
			StencilPlageMx fpkjxxXmxxsl = stencilPlageMxs[0];
			for (int i = 1; i < stencilPlate.getStencilPlageMxs().length; i++) {
				if (!stencilPlate.getStencilPlageMxs()[i].getSuil().equals(fpkjxxXmxxsl.getSuil())) {
					flag = 1;
					break;
				}
			}
			if (flag == 0) {
				slbz = fpkjxxXmxxsl.getSuil();
			} else {
				slbz = "";
			}
		}
		stencilPlate.setSlbz(slbz);
		return stencilPlate;
	}

	/**
	 * 获取发票分项模板参数
	 *
	 * 	@param eInvoiceEntity
	 */
	private StencilPlageMx[] generatePdfFpMxxx(EInvoiceEntity eInvoiceEntity) {
		// Maps the detail entities one to one; amount and tax are parsed with Double.valueOf and
		// printed with two decimals plus two trailing spaces, so 12.5 becomes "12.50  ".
		DecimalFormat df = new DecimalFormat("#########0.00");
		EInvoiceMxEntity[] eInvoiceMxEntitys = eInvoiceEntity.geteInvoiceMxEntitys();
		StencilPlageMx[] stencilPlageMxes = new StencilPlageMx[eInvoiceMxEntitys.length];
		StencilPlageMx stencilPlageMx = null;
		for (int i = 0; i < eInvoiceMxEntitys.length; i++) {
			stencilPlageMx = new StencilPlageMx();
			stencilPlageMx.setXm(eInvoiceMxEntitys[i].getHwmc());
			stencilPlageMx.setDj(eInvoiceMxEntitys[i].getDj());
			stencilPlageMx.setSl(eInvoiceMxEntitys[i].getShul());
			stencilPlageMx.setDw(eInvoiceMxEntitys[i].getDw());
			stencilPlageMx.setGgxh(eInvoiceMxEntitys[i].getGgxh());
			stencilPlageMx.setJe(df.format(Double.valueOf(eInvoiceMxEntitys[i].getJe())) + "  "); // 金额固定2位小数
			stencilPlageMx.setSuil(eInvoiceMxEntitys[i].getShuil());
			// The literal *** tax placeholder is kept verbatim instead of parsed, since
			// Double.valueOf would reject it.
			if ("***".equals(eInvoiceMxEntitys[i].getSe())) {
				stencilPlageMx.setSe(eInvoiceMxEntitys[i].getSe());
			} else {
				stencilPlageMx.setSe(df.format(Double.valueOf(eInvoiceMxEntitys[i].getSe())) + "  ");
			}
			// Row numbers are 1-based and follow item order.
			stencilPlageMx.setXh(String.valueOf(i + 1));
			stencilPlageMxes[i] = stencilPlageMx;
		}
		return stencilPlageMxes;
	}
}
