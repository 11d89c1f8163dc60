// The body composition help page (BodyInfoActivity): nine reference tables. setValue(id, html) shows the member's
// value in a table's "N_1_0" cell, setTableColor(id, color) marks the reference cell that applies to the member.
var tables = [
	['Basal metabolic rate (kcal a day)', ['', 'under 30', '30-49', '50-69', '70 and over'],
		[['Men', '1_1_1:1520', '1_1_2:1530', '1_1_3:1400', '1_1_4:1290'], ['Women', '1_2_1:1110', '1_2_2:1150', '1_2_3:1100', '1_2_4:1020']]],
	['Body fat (%)', ['', 'low', 'healthy', 'high'],
		[['Men under 40', '2_1_1:under 11', '2_1_2:11-22', '2_1_3:over 22'], ['Men 40-59', '2_2_1:under 12', '2_2_2:12-23', '2_2_3:over 23'],
		['Men 60 and over', '2_3_1:under 14', '2_3_2:14-25', '2_3_3:over 25'], ['Women under 40', '2_4_1:under 21', '2_4_2:21-35', '2_4_3:over 35'],
		['Women 40-59', '2_5_1:under 22', '2_5_2:22-36', '2_5_3:over 36'], ['Women 60 and over', '2_6_1:under 23', '2_6_2:23-37', '2_6_3:over 37']]],
	['Body water (%)', ['', 'healthy'], [['Men', '3_1_1:50-65'], ['Women', '3_1_2:45-60']]],
	['Muscle (kg) by height', ['', 'short', 'middle', 'tall'],
		[['Men (160 / 170 cm)', '4_1_1:38.5-46.5', '4_1_2:44.0-52.4', '4_1_3:49.4-59.4'],
		['Women (150 / 160 cm)', '4_2_1:21.9-34.7', '4_2_2:32.9-37.5', '4_2_3:36.5-42.5']]],
	['Bone (kg) by weight', ['', 'light', 'middle', 'heavy'],
		[['Men (60 / 75 kg)', '5_1_1:2.5', '5_1_2:2.9', '5_1_3:3.2'], ['Women (45 / 60 kg)', '5_2_1:1.8', '5_2_2:2.2', '5_2_3:2.5']]],
	['BMI', ['', 'under', 'healthy', 'over', 'obese'], [['Adults', '6_1_1:under 18.5', '6_1_2:18.5-24', '6_1_3:24-27', '6_1_4:27 and over']]],
	['Visceral fat level', ['', 'healthy', 'high', 'very high'], [['Adults', '7_1_1:1-9', '7_1_2:10-14', '7_1_3:15 and over']]],
	['Protein (%)', ['', 'low', 'healthy', 'high'], [['Adults', '8_1_1:under 16', '8_1_2:16-20', '8_1_3:over 20']]],
	['Metabolism power (BMR per kg)', ['', 'under 30', '30-49', '50-69', '70 and over'],
		[['Men', '9_1_1:24.0', '9_1_2:22.3', '9_1_3:21.5', '9_1_4:21.5'], ['Women', '9_2_1:22.1', '9_2_2:21.7', '9_2_3:20.7', '9_2_4:20.7']]]
];
tables.forEach(function (t, i) {
	var h = '<h3>' + t[0] + '</h3><p>Yours: <span id="' + (i + 1) + '_1_0">-</span></p><table border="1" cellpadding="4"><tr><th>'
		+ t[1].join('</th><th>') + '</th></tr>';
	t[2].forEach(function (r) {
		h += '<tr><td>' + r[0] + '</td>';
		r.slice(1).forEach(function (c) { h += '<td id="' + c.split(':')[0] + '">' + c.substring(c.indexOf(':') + 1) + '</td>'; });
		h += '</tr>';
	});
	document.write(h + '</table>');
});

function setValue(id, html) {
	var e = document.getElementById(id);
	if (e) e.innerHTML = html;
}

function setTableColor(id, color) {
	var e = document.getElementById(id);
	if (e) e.style.backgroundColor = color;
}
