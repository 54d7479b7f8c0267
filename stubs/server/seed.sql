-- Replacement for the app's backend server (a stand-in): schema and seed data, loaded by server.ApiServer.
-- ${origin} in K_Photo is replaced with the server's origin when loading.

CREATE TABLE s_sales(S_ID INT PRIMARY KEY, S_Account VARCHAR UNIQUE, S_Password VARCHAR, S_Name VARCHAR, S_Photo VARCHAR,
	S_CompanyID INT, S_Imei VARCHAR, S_AddTime BIGINT, S_LastUpdateTime BIGINT);
CREATE TABLE s_device(D_Imei VARCHAR PRIMARY KEY, D_CompanyID INT, D_AddTime BIGINT, D_LastUpdateTime BIGINT);
CREATE TABLE s_code(VC_Mobile VARCHAR PRIMARY KEY, VC_Code VARCHAR, VC_Expire BIGINT);
CREATE TABLE s_hidden(H_SalesID VARCHAR, H_Kind CHAR(1), H_ItemID INT, PRIMARY KEY(H_SalesID, H_Kind, H_ItemID));
CREATE TABLE tb_company(C_ID INT PRIMARY KEY, C_CompanyName VARCHAR, C_LastUpdateTime BIGINT);
CREATE TABLE s_sort(PS_ID INT PRIMARY KEY, PS_CompanyID INT, PS_Name VARCHAR, PS_SalesID VARCHAR, PS_IsDelete CHAR(1),
	PS_AddTime BIGINT, PS_LastUpdateTime BIGINT);
CREATE TABLE s_product(P_ID INT PRIMARY KEY, P_Name VARCHAR, P_CompanyID INT, P_SalesID VARCHAR, P_SortIDs VARCHAR,
	P_SortIDStr VARCHAR, P_City VARCHAR, P_IsDelete CHAR(1), P_AddTime BIGINT, P_LastUpdateTime BIGINT);
CREATE TABLE s_detail(PD_ID INT PRIMARY KEY, PD_Detail VARCHAR, PD_LastUpdateTime BIGINT);
CREATE TABLE tb_favorite(F_ID INT PRIMARY KEY, F_SalesID INT, F_Type VARCHAR, F_ProductIDsStr VARCHAR, F_IsDelete CHAR(1),
	F_AddTime BIGINT, F_LastUpdateTime BIGINT);
CREATE TABLE s_record(R_ID INT PRIMARY KEY, R_SalesID INT, R_Type VARCHAR, R_ContentType VARCHAR, R_ProdctIDsStr VARCHAR,
	R_RecordTime VARCHAR, R_IsUpload INT, R_IsDelete CHAR(1), R_AddTime BIGINT, R_LastUpdateTime BIGINT);
CREATE TABLE tb_record_content(RC_ID INT PRIMARY KEY, RC_RecordID INT, RC_SalesID INT, RC_Content VARCHAR, RC_LastUpdateTime BIGINT);
CREATE TABLE tb_knowledge_type(KT_ID INT PRIMARY KEY, KT_Name VARCHAR, KT_LastUpdateTime BIGINT);
CREATE TABLE tb_knowledge(K_ID INT PRIMARY KEY, K_TypeID INT, K_Name VARCHAR, K_Photo VARCHAR, K_IsDelete CHAR(1),
	K_AddTime BIGINT, K_LastUpdateTime BIGINT);
CREATE TABLE tb_knowledge_content(KC_ID INT PRIMARY KEY, KC_Content VARCHAR, KC_LastUpdateTime BIGINT);

-- the names the client reads
CREATE VIEW tb_sales AS SELECT S_ID, S_Account, S_Name, S_Photo, S_CompanyID, S_Imei, S_AddTime, S_LastUpdateTime FROM s_sales;
CREATE VIEW tb_sales_status AS SELECT S_ID AS SS_ID,
	(SELECT COUNT(*) FROM tb_favorite WHERE F_SalesID=S_ID AND F_IsDelete='N') AS SS_FavoriteNum,
	(SELECT COUNT(*) FROM s_record WHERE R_SalesID=S_ID AND R_IsDelete='N') AS SS_RecordNum,
	GREATEST(S_LastUpdateTime, COALESCE((SELECT MAX(F_LastUpdateTime) FROM tb_favorite WHERE F_SalesID=S_ID), 0),
		COALESCE((SELECT MAX(R_LastUpdateTime) FROM s_record WHERE R_SalesID=S_ID), 0)) AS SS_LastUpdateTime
	FROM s_sales;
CREATE VIEW tb_product_sort AS SELECT s.*, 'sy' AS PS_From,
	(SELECT COUNT(*) FROM s_product p WHERE p.P_SortIDs LIKE CONCAT('%,', s.PS_ID, ',%') AND p.P_SalesID='' AND p.P_IsDelete='N') AS productNum
	FROM s_sort s WHERE s.PS_SalesID='' AND s.PS_IsDelete='N';
CREATE VIEW tb_product AS SELECT * FROM s_product WHERE P_SalesID='' AND P_IsDelete='N';
CREATE VIEW tb_product_detail AS SELECT d.*, p.P_City, p.P_CompanyID FROM s_detail d JOIN s_product p ON p.P_ID=d.PD_ID;
CREATE VIEW tb_record AS SELECT r.*, c.RC_Content FROM s_record r LEFT JOIN tb_record_content c ON c.RC_RecordID=r.R_ID;

INSERT INTO tb_company VALUES
	(1, '中国人寿', 1704067200),
	(2, '中国平安', 1704067200),
	(3, '友邦保险', 1704067200),
	(4, '太平洋保险', 1704067200),
	(5, '信诚人寿', 1704067200);

-- system sorts: PS_ID = (c-1)*3 + j
INSERT INTO s_sort VALUES
	(1, 1, '中国人寿分类1', '', 'N', 1704067200, 1704067201),
	(2, 1, '中国人寿分类2', '', 'N', 1704067200, 1704067202),
	(3, 1, '中国人寿分类3', '', 'N', 1704067200, 1704067203),
	(4, 2, '中国平安分类1', '', 'N', 1704067200, 1704067204),
	(5, 2, '中国平安分类2', '', 'N', 1704067200, 1704067205),
	(6, 2, '中国平安分类3', '', 'N', 1704067200, 1704067206),
	(7, 3, '友邦保险分类1', '', 'N', 1704067200, 1704067207),
	(8, 3, '友邦保险分类2', '', 'N', 1704067200, 1704067208),
	(9, 3, '友邦保险分类3', '', 'N', 1704067200, 1704067209),
	(10, 4, '太平洋保险分类1', '', 'N', 1704067200, 1704067210),
	(11, 4, '太平洋保险分类2', '', 'N', 1704067200, 1704067211),
	(12, 4, '太平洋保险分类3', '', 'N', 1704067200, 1704067212),
	(13, 5, '信诚人寿分类1', '', 'N', 1704067200, 1704067213),
	(14, 5, '信诚人寿分类2', '', 'N', 1704067200, 1704067214),
	(15, 5, '信诚人寿分类3', '', 'N', 1704067200, 1704067215);

-- system products: P_ID = (c-1)*6 + k, in sort j = ceil(k/2)
INSERT INTO s_product VALUES
	(1, '中国人寿产品1', 1, '', ',1,', 'sy-1', '000000', 'N', 1704067200, 1704067201),
	(2, '中国人寿产品2', 1, '', ',1,', 'sy-1', '000000', 'N', 1704067200, 1704067202),
	(3, '中国人寿产品3', 1, '', ',2,', 'sy-2', '000000', 'N', 1704067200, 1704067203),
	(4, '中国人寿产品4', 1, '', ',2,', 'sy-2', '000000', 'N', 1704067200, 1704067204),
	(5, '中国人寿产品5', 1, '', ',3,', 'sy-3', '000000', 'N', 1704067200, 1704067205),
	(6, '中国人寿产品6', 1, '', ',3,', 'sy-3', '000000', 'N', 1704067200, 1704067206),
	(7, '中国平安产品1', 2, '', ',4,', 'sy-4', '000000', 'N', 1704067200, 1704067207),
	(8, '中国平安产品2', 2, '', ',4,', 'sy-4', '000000', 'N', 1704067200, 1704067208),
	(9, '中国平安产品3', 2, '', ',5,', 'sy-5', '000000', 'N', 1704067200, 1704067209),
	(10, '中国平安产品4', 2, '', ',5,', 'sy-5', '000000', 'N', 1704067200, 1704067210),
	(11, '中国平安产品5', 2, '', ',6,', 'sy-6', '000000', 'N', 1704067200, 1704067211),
	(12, '中国平安产品6', 2, '', ',6,', 'sy-6', '000000', 'N', 1704067200, 1704067212),
	(13, '友邦保险产品1', 3, '', ',7,', 'sy-7', '000000', 'N', 1704067200, 1704067213),
	(14, '友邦保险产品2', 3, '', ',7,', 'sy-7', '000000', 'N', 1704067200, 1704067214),
	(15, '友邦保险产品3', 3, '', ',8,', 'sy-8', '000000', 'N', 1704067200, 1704067215),
	(16, '友邦保险产品4', 3, '', ',8,', 'sy-8', '000000', 'N', 1704067200, 1704067216),
	(17, '友邦保险产品5', 3, '', ',9,', 'sy-9', '000000', 'N', 1704067200, 1704067217),
	(18, '友邦保险产品6', 3, '', ',9,', 'sy-9', '000000', 'N', 1704067200, 1704067218),
	(19, '太平洋保险产品1', 4, '', ',10,', 'sy-10', '000000', 'N', 1704067200, 1704067219),
	(20, '太平洋保险产品2', 4, '', ',10,', 'sy-10', '000000', 'N', 1704067200, 1704067220),
	(21, '太平洋保险产品3', 4, '', ',11,', 'sy-11', '000000', 'N', 1704067200, 1704067221),
	(22, '太平洋保险产品4', 4, '', ',11,', 'sy-11', '000000', 'N', 1704067200, 1704067222),
	(23, '太平洋保险产品5', 4, '', ',12,', 'sy-12', '000000', 'N', 1704067200, 1704067223),
	(24, '太平洋保险产品6', 4, '', ',12,', 'sy-12', '000000', 'N', 1704067200, 1704067224),
	(25, '信诚人寿产品1', 5, '', ',13,', 'sy-13', '000000', 'N', 1704067200, 1704067225),
	(26, '信诚人寿产品2', 5, '', ',13,', 'sy-13', '000000', 'N', 1704067200, 1704067226),
	(27, '信诚人寿产品3', 5, '', ',14,', 'sy-14', '000000', 'N', 1704067200, 1704067227),
	(28, '信诚人寿产品4', 5, '', ',14,', 'sy-14', '000000', 'N', 1704067200, 1704067228),
	(29, '信诚人寿产品5', 5, '', ',15,', 'sy-15', '000000', 'N', 1704067200, 1704067229),
	(30, '信诚人寿产品6', 5, '', ',15,', 'sy-15', '000000', 'N', 1704067200, 1704067230);
INSERT INTO s_detail VALUES
	(1, '{"base_sex":"仅限女性","base_term":"10年","base_methods":"年交5年","base_insured":"出生满28天至41周岁","base_wait":"40天"}', 1704067200),
	(2, '{"base_sex":"仅限男性","base_term":"20年","base_methods":"年交5年","base_insured":"出生满28天至42周岁","base_wait":"50天"}', 1704067200),
	(3, '{"base_sex":"男女不限","base_term":"30年","base_methods":"年交5年","base_insured":"出生满28天至43周岁","base_wait":"60天"}', 1704067200),
	(4, '{"base_sex":"仅限女性","base_term":"40年","base_methods":"年交5年","base_insured":"出生满28天至44周岁","base_wait":"70天"}', 1704067200),
	(5, '{"base_sex":"仅限男性","base_term":"50年","base_methods":"年交5年","base_insured":"出生满28天至45周岁","base_wait":"80天"}', 1704067200),
	(6, '{"base_sex":"男女不限","base_term":"60年","base_methods":"年交5年","base_insured":"出生满28天至46周岁","base_wait":"90天"}', 1704067200),
	(7, '{"base_sex":"仅限女性","base_term":"10年","base_methods":"月交10年","base_insured":"出生满28天至47周岁","base_wait":"100天"}', 1704067200),
	(8, '{"base_sex":"仅限男性","base_term":"20年","base_methods":"月交10年","base_insured":"出生满28天至48周岁","base_wait":"110天"}', 1704067200),
	(9, '{"base_sex":"男女不限","base_term":"30年","base_methods":"月交10年","base_insured":"出生满28天至49周岁","base_wait":"30天"}', 1704067200),
	(10, '{"base_sex":"仅限女性","base_term":"40年","base_methods":"月交10年","base_insured":"出生满28天至50周岁","base_wait":"40天"}', 1704067200),
	(11, '{"base_sex":"仅限男性","base_term":"50年","base_methods":"月交10年","base_insured":"出生满28天至51周岁","base_wait":"50天"}', 1704067200),
	(12, '{"base_sex":"男女不限","base_term":"60年","base_methods":"月交10年","base_insured":"出生满28天至52周岁","base_wait":"60天"}', 1704067200),
	(13, '{"base_sex":"仅限女性","base_term":"10年","base_methods":"趸交15年","base_insured":"出生满28天至53周岁","base_wait":"70天"}', 1704067200),
	(14, '{"base_sex":"仅限男性","base_term":"20年","base_methods":"趸交15年","base_insured":"出生满28天至54周岁","base_wait":"80天"}', 1704067200),
	(15, '{"base_sex":"男女不限","base_term":"30年","base_methods":"趸交15年","base_insured":"出生满28天至55周岁","base_wait":"90天"}', 1704067200),
	(16, '{"base_sex":"仅限女性","base_term":"40年","base_methods":"趸交15年","base_insured":"出生满28天至56周岁","base_wait":"100天"}', 1704067200),
	(17, '{"base_sex":"仅限男性","base_term":"50年","base_methods":"趸交15年","base_insured":"出生满28天至57周岁","base_wait":"110天"}', 1704067200),
	(18, '{"base_sex":"男女不限","base_term":"60年","base_methods":"趸交15年","base_insured":"出生满28天至58周岁","base_wait":"30天"}', 1704067200),
	(19, '{"base_sex":"仅限女性","base_term":"10年","base_methods":"年交20年","base_insured":"出生满28天至59周岁","base_wait":"40天"}', 1704067200),
	(20, '{"base_sex":"仅限男性","base_term":"20年","base_methods":"年交20年","base_insured":"出生满28天至60周岁","base_wait":"50天"}', 1704067200),
	(21, '{"base_sex":"男女不限","base_term":"30年","base_methods":"年交20年","base_insured":"出生满28天至61周岁","base_wait":"60天"}', 1704067200),
	(22, '{"base_sex":"仅限女性","base_term":"40年","base_methods":"年交20年","base_insured":"出生满28天至62周岁","base_wait":"70天"}', 1704067200),
	(23, '{"base_sex":"仅限男性","base_term":"50年","base_methods":"年交20年","base_insured":"出生满28天至63周岁","base_wait":"80天"}', 1704067200),
	(24, '{"base_sex":"男女不限","base_term":"60年","base_methods":"年交20年","base_insured":"出生满28天至64周岁","base_wait":"90天"}', 1704067200),
	(25, '{"base_sex":"仅限女性","base_term":"10年","base_methods":"月交25年","base_insured":"出生满28天至65周岁","base_wait":"100天"}', 1704067200),
	(26, '{"base_sex":"仅限男性","base_term":"20年","base_methods":"月交25年","base_insured":"出生满28天至66周岁","base_wait":"110天"}', 1704067200),
	(27, '{"base_sex":"男女不限","base_term":"30年","base_methods":"月交25年","base_insured":"出生满28天至67周岁","base_wait":"30天"}', 1704067200),
	(28, '{"base_sex":"仅限女性","base_term":"40年","base_methods":"月交25年","base_insured":"出生满28天至68周岁","base_wait":"40天"}', 1704067200),
	(29, '{"base_sex":"仅限男性","base_term":"50年","base_methods":"月交25年","base_insured":"出生满28天至69周岁","base_wait":"50天"}', 1704067200),
	(30, '{"base_sex":"男女不限","base_term":"60年","base_methods":"月交25年","base_insured":"出生满28天至70周岁","base_wait":"60天"}', 1704067200);

INSERT INTO tb_knowledge_type VALUES
	(1, '投资理财', 1704067200),
	(2, '医疗保障', 1704067200),
	(3, '少儿养老', 1704067200),
	(4, '理赔数据', 1704067200);
INSERT INTO tb_knowledge VALUES
	(1, 1, '理财型保险的收益怎么看', '${origin}/knowledge/k1.png', 'N', 1704067200, 1704067201),
	(2, 1, '分红险与万能险的区别', '${origin}/knowledge/k2.png', 'N', 1704067200, 1704067202),
	(3, 2, '百万医疗险怎么选', '${origin}/knowledge/k3.png', 'N', 1704067200, 1704067203),
	(4, 2, '重疾险的等待期', '${origin}/knowledge/k4.png', 'N', 1704067200, 1704067204),
	(5, 3, '少儿教育金怎样规划', '${origin}/knowledge/k5.png', 'N', 1704067200, 1704067205),
	(6, 3, '养老年金险入门', '${origin}/knowledge/k6.png', 'N', 1704067200, 1704067206),
	(7, 4, '2023年理赔数据解读', '${origin}/knowledge/k7.png', 'N', 1704067200, 1704067207),
	(8, 4, '常见拒赔原因', '${origin}/knowledge/k8.png', 'N', 1704067200, 1704067208);
INSERT INTO tb_knowledge_content VALUES
	(1, '<h3>理财型保险的收益怎么看</h3><p>理财型保险的收益通常由保证利益和非保证利益两部分组成。</p><p>投保前请看清合同中的保证利率，演示利益仅供参考。</p>', 1704067200),
	(2, '<h3>分红险与万能险的区别</h3><p>分红险按公司经营成果分配红利，万能险设有独立的个人账户。</p><p>两者都有保底，但灵活性和透明度不同。</p>', 1704067200),
	(3, '<h3>百万医疗险怎么选</h3><p>百万医疗险保费低、保额高，适合作为社保的补充。</p><p>重点关注免赔额、续保条件和外购药责任。</p>', 1704067200),
	(4, '<h3>重疾险的等待期</h3><p>重疾险一般设有90天到180天的等待期。</p><p>等待期内确诊通常只退还所交保费。</p>', 1704067200),
	(5, '<h3>少儿教育金怎样规划</h3><p>教育金保险可以在孩子升学的关键节点按时领取。</p><p>宜早投保，缴费期与领取期要与家庭收入相匹配。</p>', 1704067200),
	(6, '<h3>养老年金险入门</h3><p>养老年金险在约定年龄开始按年或按月领取。</p><p>领取方式与保证领取期是比较产品的关键。</p>', 1704067200),
	(7, '<h3>2023年理赔数据解读</h3><p>多家公司公布的年度理赔报告显示，重疾理赔占比最高。</p><p>理赔时效普遍缩短，小额理赔多在一天内结案。</p>', 1704067200),
	(8, '<h3>常见拒赔原因</h3><p>未如实告知是拒赔的主要原因。</p><p>投保时请如实填写健康告知，保存好就医资料。</p>', 1704067200);
